/*
 * Unchecked error the factory throws for a TTLV type it cannot build.
 */
package cn.lanriza.api.kms.core;

public class TTLVException extends RuntimeException {

    public TTLVException(String message) {
        super(message);
    }

    public TTLVException(String message, Throwable cause) {
        super(message, cause);
    }

}
