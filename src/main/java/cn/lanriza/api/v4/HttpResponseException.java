/*
 * Carries a failed response's HTTP status code, request id and error body as an unchecked
 * exception, and builds its message from them. The two deprecated constructors accept a reason
 * argument but ignore it and delegate, so getReason always returns an empty string.
 */
package cn.lanriza.api.v4;

public class HttpResponseException extends IllegalStateException {
    private final int code;
    private final String requestId;
    @Deprecated
    private final String reason;
    private final String errorMessage;


    public HttpResponseException(int code, String requestId, String errorMessage) {
        // The request id is added after a colon only when it is non-empty: code 500, id "abc",
        // text "err" gives "500:abc details: err", and a null id gives "500 details: err".
        super(code + ((requestId != null && requestId.length() > 0) ? (":" + requestId) : "")
                + " details: " + errorMessage);
        this.code = code;
        this.requestId = requestId;
        this.reason = "";
        this.errorMessage = errorMessage;
    }

    public HttpResponseException(int code, String requestId, String errorMessage, Throwable cause) {
        super(code + ((requestId != null && requestId.length() > 0) ? (":" + requestId) : "")
                + " details: " + errorMessage, cause);
        this.code = code;
        this.requestId = requestId;
        this.reason = "";
        this.errorMessage = errorMessage;
    }

    @Deprecated
    public HttpResponseException(int code, String requestId, String reason, String errorMessage) {
        this(code, requestId, errorMessage);
    }

    @Deprecated
    public HttpResponseException(int code, String requestId, String reason, String errorMessage, Throwable cause) {
        this(code, requestId, errorMessage, cause);
    }

    public int getCode() {
        return code;
    }

    @Deprecated
    public String getReason() {
        return reason;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getRequestId() {
        return requestId;
    }
}
