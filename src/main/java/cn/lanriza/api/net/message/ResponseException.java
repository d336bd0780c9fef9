package cn.lanriza.api.net.message;

/**
 * Thrown when a peer answers with a failure code or an answer that cannot be read.
 */
public class ResponseException extends RuntimeException {
    public ResponseException(String message) {
        super(message);
    }

    public ResponseException(Throwable cause) {
        super(cause);
    }
}
