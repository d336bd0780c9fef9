/*
 * Unchecked exception that converters such as Object2ByteString throw when a value cannot be
 * turned into the target type, with an optional cause.
 */
package cn.lanriza.api.kms.core.convert;

/**
 * 自定义TTLV转换异常
 */
public class TTLVConversionException extends RuntimeException {
    public TTLVConversionException(String message) {
        super(message);
    }

    public TTLVConversionException(String message, Throwable cause) {
        super(message, cause);
    }
}
