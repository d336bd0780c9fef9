package cn.lanriza.api.kmip;

/**
 * Result of one SKV 3.0 job: whether every batch item succeeded, the servers' result messages and
 * the data.
 */
public class Response<T> {
    private final boolean success;
    private final String comment;
    private final T data;

    public Response(boolean success, String comment, T data) {
        this.success = success;
        this.comment = comment;
        this.data = data;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getComment() {
        return comment;
    }

    public T getData() {
        return data;
    }
}
