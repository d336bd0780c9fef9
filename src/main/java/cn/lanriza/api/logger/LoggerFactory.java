package cn.lanriza.api.logger;

/**
 * <p>用于 logger 实现扩展。
 *
 */
public abstract class LoggerFactory {

    /**
     * 获取 {@link Logger} 实例
     *
     * @param clazz 当前类
     * @return {@link Logger} logger 实例
     */
    public abstract Logger logger(Class<?> clazz);

    /**
     * 获取 logger 实例。
     *
     * <p>启用且 force 时使用内部 logger；否则尝试使用 slf4j，失败时回退到内部 logger。
     *
     * @param clazz 当前类
     * @return {@link Logger} logger 实例
     */
    public static Logger getLogger(Class<?> clazz) {
        // Force only takes effect while logging is enabled.
        if (LoggerProperties.of().isEnabled() && LoggerProperties.of().force()) {
            return InternalLogger.of(clazz.getName());
        }
        try {
            // Loaded by name so this class does not link to slf4j. Any Throwable, including a
            // missing class or no binding found, falls back to the internal logger.
            LoggerFactory factory = (LoggerFactory) Class.forName("cn.lanriza.api.logger.Slf4jLoggerFactory").newInstance();
            return factory.logger(clazz);
        } catch (Throwable e) {
            return InternalLogger.of(clazz.getName());
        }
    }

}
