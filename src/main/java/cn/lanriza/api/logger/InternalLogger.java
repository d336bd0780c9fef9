/*
 * Formats log lines itself and writes them as UTF-8 bytes to one shared writer. Each public level
 * method calls log. log first checks enabled against the current properties, then builds the
 * timestamp, padded level, thread name and logger name. It fills {} placeholders from the
 * arguments in order, and appends a stack trace when an unused last argument is a Throwable.
 */
package cn.lanriza.api.logger;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The built-in logger, used when slf4j is absent or forced. It follows {@link LoggerProperties#of()}
 * and writes through one {@link LoggerWriter} that all internal loggers share.
 */
public final class InternalLogger implements Logger {

    private static final LoggerWriter WRITER = LoggerWriter.of();

    private final String name;

    private InternalLogger(String name) {
        this.name = name;
    }

    public static Logger of(String name) {
        return new InternalLogger(name);
    }

    /**
     * Reads LoggerProperties on every call rather than caching them. A level passes when logging
     * is on and its ordinal is at least the configured one, so the check follows LoggerLevel's
     * declaration order.
     */
    boolean enabled(LoggerLevel level) {
        LoggerProperties properties = LoggerProperties.of();
        return properties.isEnabled() && level.ordinal() >= properties.level().ordinal();
    }

    void log(LoggerLevel level, String format, Object... args) {
        if (!enabled(level)) {
            return;
        }
        StringBuilder line = new StringBuilder();
        // A new SimpleDateFormat is made for each line, since that class is not thread-safe and
        // log can run on any thread.
        line.append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date()))
                .append(' ').append(String.format("%-5s", level.name()))
                .append(" [").append(Thread.currentThread().getName()).append("] ")
                .append(name).append(" - ");
        int used = 0;
        int from = 0;
        if (format != null) {
            // Fills placeholders left to right until the arguments run out, and any later {} stays
            // literal. Example: "a {} b {}" with [1] appends "a " and 1 and sets from to 4. The
            // loop stops because used is 1, then " b {}" is appended.
            for (int at = format.indexOf("{}"); at >= 0 && used < args.length; at = format.indexOf("{}", from)) {
                line.append(format, from, at).append(args[used++]);
                from = at + 2;
            }
            line.append(format.substring(from));
        } else {
            line.append("null");
        }
        line.append(System.lineSeparator());
        // Only a Throwable that no placeholder used prints a trace: info("x {}", e) puts e's text
        // in the line and prints no trace.
        if (args.length > used && args[args.length - 1] instanceof Throwable) {
            StringWriter trace = new StringWriter();
            ((Throwable) args[args.length - 1]).printStackTrace(new PrintWriter(trace));
            line.append(trace);
        }
        WRITER.write(line.toString().getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public void trace(String msg) {
        // Passes no arguments, so args is empty and any {} in msg is printed as is.
        log(LoggerLevel.TRACE, msg);
    }

    @Override
    public void trace(String format, Object... args) {
        log(LoggerLevel.TRACE, format, args);
    }

    @Override
    public void debug(String msg) {
        log(LoggerLevel.DEBUG, msg);
    }

    @Override
    public void debug(String format, Object... args) {
        log(LoggerLevel.DEBUG, format, args);
    }

    @Override
    public void info(String msg) {
        log(LoggerLevel.INFO, msg);
    }

    @Override
    public void info(String format, Object... args) {
        log(LoggerLevel.INFO, format, args);
    }

    @Override
    public void warn(String msg) {
        log(LoggerLevel.WARN, msg);
    }

    @Override
    public void warn(String format, Object... args) {
        log(LoggerLevel.WARN, format, args);
    }

    @Override
    public void error(String msg) {
        log(LoggerLevel.ERROR, msg);
    }

    @Override
    public void error(String format, Object... args) {
        log(LoggerLevel.ERROR, format, args);
    }

    @Override
    public boolean isTraceEnabled() {
        return enabled(LoggerLevel.TRACE);
    }

    @Override
    public boolean isDebugEnabled() {
        return enabled(LoggerLevel.DEBUG);
    }
}
