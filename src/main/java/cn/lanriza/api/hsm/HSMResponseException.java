package cn.lanriza.api.hsm;

/**
 * Thrown when the HSM answers with an error code other than {@code 00}.
 */
public class HSMResponseException extends RuntimeException {

    private final String errorCode;

    public HSMResponseException(String errorCode) {
        super("HSM error code " + errorCode);
        this.errorCode = errorCode;
    }

    public String errorCode() {
        return errorCode;
    }
}
