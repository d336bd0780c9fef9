/*
 * Forwards each logging call and level check unchanged to the wrapped slf4j logger, so formatting,
 * level filtering and output all follow slf4j.
 */
package cn.lanriza.api.logger;

/**
 * Delegates every call to an slf4j logger.
 */
final class Slf4jLogger implements Logger {

    private final org.slf4j.Logger logger;

    Slf4jLogger(org.slf4j.Logger logger) {
        this.logger = logger;
    }

    @Override
    public void trace(String msg) {
        // The single-argument form hands msg to slf4j with no placeholder substitution.
        logger.trace(msg);
    }

    @Override
    public void trace(String format, Object... args) {
        // The argument array goes to slf4j's varargs form, which fills {} placeholders and handles
        // a trailing Throwable on its own.
        logger.trace(format, args);
    }

    @Override
    public void debug(String msg) {
        logger.debug(msg);
    }

    @Override
    public void debug(String format, Object... args) {
        logger.debug(format, args);
    }

    @Override
    public void info(String msg) {
        logger.info(msg);
    }

    @Override
    public void info(String format, Object... args) {
        logger.info(format, args);
    }

    @Override
    public void warn(String msg) {
        logger.warn(msg);
    }

    @Override
    public void warn(String format, Object... args) {
        logger.warn(format, args);
    }

    @Override
    public void error(String msg) {
        logger.error(msg);
    }

    @Override
    public void error(String format, Object... args) {
        logger.error(format, args);
    }

    @Override
    public boolean isTraceEnabled() {
        // Asks slf4j on every call, so its configuration decides the result.
        return logger.isTraceEnabled();
    }

    @Override
    public boolean isDebugEnabled() {
        return logger.isDebugEnabled();
    }
}
