package cn.lanriza.api.v4.annotation;

/**
 * @see cn.lanriza.api.v4.annotation.Param#convert()
 */
public enum DataConvert {

    /**
     * 不做编码转换。
     */
    CONST,

    /**
     * byte[]转HEX字符串。
     */
    BIN2HEX,

    /**
     * byte[]转BASE64字符串。
     */
    BIN2B64,

    /**
     * HEX字符串转byte[]。
     */
    HEX2BIN,

    /**
     * BASE64字符串转byte[]。
     */
    B642BIN;
}
