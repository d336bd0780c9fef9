/*
 * Unchecked error for missing required fields and field access failures during TTLV mapping.
 */
package cn.lanriza.api.kms.core;

public class TTLVSerializationException extends RuntimeException {

    public TTLVSerializationException(String message) {
        super(message);
    }

    public TTLVSerializationException(String message, Throwable cause) {
        super(message, cause);
    }

}
