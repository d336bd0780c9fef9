/*
 * Holds one process-wide set of logging settings, reached through of(), which LoggerFactory and
 * LoggerWriter read each time they need a value. Defaults come from the field initializers, and
 * the constructor can override some of them from a JVM property. Later changes go through fluent
 * setters that return this. Apart from setEnabled, each setter logs the old and new value through
 * a logger created on first use, and most pass the new value through an Args check before storing
 * it.
 */
package cn.lanriza.api.logger;

import cn.lanriza.api.Args;

import java.util.concurrent.TimeUnit;

public class LoggerProperties {

    /**
     * Created on the first call to log(), not at class load, so building PROPERTIES does not call
     * LoggerFactory.getLogger, which itself reads of().
     */
    private static Logger log;

    /**
     * The single shared instance returned by of(); the constructor is package-private, so code
     * outside this package can only reach this one.
     */
    private static final LoggerProperties PROPERTIES = new LoggerProperties();

    /**
     * 是否启用
     */
    private boolean enabled = true;

    /**
     * 是否使用内部 logger
     */
    private boolean force = false;

    /**
     * 日志输出级别。
     * <ul>
     *     <li>{@link LoggerLevel#TRACE}</li>
     *     <li>{@link LoggerLevel#DEBUG}</li>
     *     <li>{@link LoggerLevel#INFO}</li>
     *     <li>{@link LoggerLevel#WARN}</li>
     *     <li>{@link LoggerLevel#ERROR}</li>
     *     <li>{@link LoggerLevel#OFF}</li>
     * </ul>
     */
    private LoggerLevel level = LoggerLevel.INFO;

    /**
     * 是否打开控制台日志
     */
    private boolean consoleEnabled = false;

    /**
     * 是否打开文件日志
     */
    private boolean fileEnabled = false;

    /**
     * 日志所在路径
     */
    private String filepath = "log";

    /**
     * 日志文件名
     */
    private String filename = "api.log";

    /**
     * 每个日志文件大小，默认每个文件 50M
     */
    private long fileSize = 50 * 1024 * 1024;

    /**
     * 保留日志个数，默认 20
     */
    private int fileHistory = 20;

    /**
     * 是否开启异步日志
     */
    private boolean async = false;

    /**
     * 当异步队列中的日志字节数达到此值时，立即写入。默认 50M。
     */
    private int asyncSize = 50 * 1024 * 1024;

    /**
     * 异步日志同步到磁盘的频率。单位 ms。 默认 3000ms （3 s）。
     */
    private long asyncFrequency = 3 * 1000;

    /**
     * Always returns the same instance, so a setter call changes the settings for every logger and
     * writer that read them afterwards.
     */
    public static LoggerProperties of() {
        return PROPERTIES;
    }

    LoggerProperties() {
        // 开发者模式，可以通过 JVM 属性 fcs.logger.dev 开启内置 logger，并打印日志到控制台，默认日志是 debug 模式。
        if (System.getProperty("fcs.logger.dev", "false").equals("true")) {
            // Only when the JVM property fcs.logger.dev is exactly "true" are the internal logger,
            // console output and DEBUG level switched on; any other value keeps the field
            // defaults.
            this.force = true;
            this.consoleEnabled = true;
            this.level = LoggerLevel.DEBUG;
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    public LoggerProperties setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    /**
     * Read by LoggerFactory.getLogger, where it takes effect only while enabled is also true.
     */
    public boolean force() {
        return force;
    }

    public LoggerProperties force(boolean force) {
        // Each setter logs the current value before replacing it, so the line reads, for example,
        // from [false] to [true].
        log().info("Set fcs-api4.log.force from [{}] to [{}]", this.force, force);
        this.force = force;
        return this;
    }

    public boolean async() {
        return async;
    }

    public LoggerProperties async(boolean async) {
        log().info("Set fcs-api4.log.async from [{}] to [{}]", this.async, async);
        this.async = async;
        return this;
    }

    public boolean consoleEnabled() {
        return consoleEnabled;
    }

    public LoggerProperties consoleEnabled(boolean consoleEnabled) {
        log().info("Set fcs-api4.log.console-enabled from [{}] to [{}]", this.consoleEnabled, consoleEnabled);
        this.consoleEnabled = consoleEnabled;
        return this;
    }

    public boolean fileEnabled() {
        return fileEnabled;
    }

    public LoggerProperties fileEnabled(boolean fileEnabled) {
        log().info("Set fcs-api4.log.file-enabled from [{}] to [{}]", this.fileEnabled, fileEnabled);
        this.fileEnabled = fileEnabled;
        return this;
    }

    public LoggerLevel level() {
        return level;
    }

    public LoggerProperties level(LoggerLevel level) {
        log().info("Set fcs-api4.log.level from [{}] to [{}]", this.level, level);
        // If Args.notNull throws, the assignment does not happen and the previous level stays.
        this.level = Args.notNull(level, "level");
        return this;
    }

    public String filepath() {
        return filepath;
    }

    public LoggerProperties filepath(String filepath) {
        log().info("Set fcs-api4.log.filepath from [{}] to [{}]", this.filepath, filepath);
        this.filepath = Args.notBlank(filepath, "filepath");
        return this;
    }

    public String filename() {
        return filename;
    }

    public LoggerProperties filename(String filename) {
        log().info("Set fcs-api4.log.filename from [{}] to [{}]", this.filename, filename);
        this.filename = Args.notBlank(filename, "filename");
        return this;
    }

    public long fileSize() {
        return fileSize;
    }

    /**
     * Set every logger file size. It's unit is byte.
     *
     * @param fileSize every logger file size. unit is [byte].
     * @return this
     */
    public LoggerProperties fileSize(long fileSize) {
        log().info("Set fcs-api4.log.file-size from [{}] bytes to [{}] bytes", this.fileSize, fileSize);
        // Compared by LoggerWriter.openFile against the live file's length; the default 50 * 1024
        // * 1024 is 52,428,800 bytes.
        this.fileSize = Args.positive(fileSize, "fileSize");
        return this;
    }

    public int fileHistory() {
        return fileHistory;
    }

    public LoggerProperties fileHistory(int fileHistory) {
        log().info("Set fcs-api4.log.file-history from [{}] to [{}]", this.fileHistory, fileHistory);
        // LoggerWriter.renameFile keeps backups named name.0 through name.(fileHistory-1), so the
        // default 20 gives api.log.0 to api.log.19.
        this.fileHistory = Args.positive(fileHistory, "fileHistory");
        return this;
    }

    public int asyncSize() {
        return asyncSize;
    }

    public LoggerProperties asyncSize(int asyncSize) {
        log().info("Set fcs-api4.log.async-size from [{}] bytes to [{}] bytes", this.asyncSize, asyncSize);
        // Once the bytes queued in LoggerWriter reach this value, the queue is drained at once
        // instead of waiting for the scheduled flush.
        this.asyncSize = Args.positive(asyncSize, "asyncSize");
        return this;
    }

    public long asyncFrequency() {
        return asyncFrequency;
    }

    public LoggerProperties asyncFrequency(int time, TimeUnit unit) {
        Args.notNegative(time, "time");
        Args.notNull(unit, "time-unit");
        log().info("Set fcs-api4.log.async-frequency from [{}] ms to [{}] ms", this.asyncFrequency, unit.toMillis(time));
        // Stored in milliseconds, e.g. time 5 with TimeUnit.SECONDS stores 5000; LoggerWriter
        // reads it only when it first schedules its flush task.
        this.asyncFrequency = unit.toMillis(time);
        return this;
    }

    /**
     * Synchronized so that concurrent first callers create only one logger; after that the same
     * instance is reused.
     */
    synchronized static Logger log() {
        if (log == null) {
            log = LoggerFactory.getLogger(LoggerProperties.class);
        }
        return log;
    }
}
