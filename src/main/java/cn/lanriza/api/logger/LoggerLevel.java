/*
 * Log output levels, declared from TRACE through ERROR, then OFF.
 */
package cn.lanriza.api.logger;

public enum LoggerLevel {
    TRACE,
    DEBUG,
    INFO,
    WARN,
    ERROR,
    OFF
}
