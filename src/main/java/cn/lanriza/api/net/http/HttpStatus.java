/*
 * Models an HTTP status as a numeric code plus a reason phrase. It has two shared constants and a
 * factory that accepts any code a peer sends. toString joins the two parts as a status line, for
 * example "500 Internal Server Error".
 */
package cn.lanriza.api.net.http;

/**
 * A status code with its reason phrase; any code a peer sends is kept.
 */
public final class HttpStatus {
    public static final HttpStatus OK = new HttpStatus(200, "OK");
    public static final HttpStatus INTERNAL_SERVER_ERROR = new HttpStatus(500, "Internal Server Error");

    private final int code;
    private final String reasonPhrase;

    private HttpStatus(int code, String reasonPhrase) {
        this.code = code;
        // A null phrase is stored as the empty string. So valueOf(204, null) prints as "204 " with
        // a trailing space.
        this.reasonPhrase = reasonPhrase == null ? "" : reasonPhrase;
    }

    public static HttpStatus valueOf(int code, String reasonPhrase) {
        // This always builds a new instance, even for 200. The class does not override equals, so
        // compare code() rather than testing identity against OK.
        return new HttpStatus(code, reasonPhrase);
    }

    public int code() {
        return code;
    }

    public String codeAsText() {
        return String.valueOf(code);
    }

    public String reasonPhrase() {
        return reasonPhrase;
    }

    @Override
    public String toString() {
        return code + " " + reasonPhrase;
    }
}
