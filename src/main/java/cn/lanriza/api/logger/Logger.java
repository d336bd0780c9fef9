package cn.lanriza.api.logger;

/**
 * Logging facade. Messages use {@code {}} placeholders; a trailing {@link Throwable} argument is
 * printed with its stack trace.
 */
public interface Logger {

    void trace(String msg);

    void trace(String format, Object... args);

    void debug(String msg);

    void debug(String format, Object... args);

    void info(String msg);

    void info(String format, Object... args);

    void warn(String msg);

    void warn(String format, Object... args);

    void error(String msg);

    void error(String format, Object... args);

    boolean isTraceEnabled();

    boolean isDebugEnabled();
}
