package cn.lanriza.api.v4.annotation;

/**
 * 定义配置获取的方式。
 */
public enum Location {

    /**
     * 从类路径下加载配置文件。
     */
    CLASSPATH,

    /**
     * 从环境变量中获取配置值。
     */
    ENVIRONMENT,

    /**
     * 从JVM运行参数中获取配置值。
     */
    JVM_PROPERTY,

    /**
     * 从文件系统路径下加载配置文件。
     */
    PATH;
}
