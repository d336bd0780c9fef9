/*
 * Unchecked error for TTLV decoding; the mapper's decode wraps every failure in it.
 */
package cn.lanriza.api.kms.core;

public class TTLVDecodeException extends RuntimeException {

    public TTLVDecodeException(String message) {
        super(message);
    }

    public TTLVDecodeException(String message, Throwable cause) {
        super(message, cause);
    }

}
