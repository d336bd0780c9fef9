/*
 * Represents the protocol version of a start line. valueOf trims and upper-cases the text, then
 * returns the shared HTTP/1.0 or HTTP/1.1 constant on a match, or a new instance for any other
 * text.
 */
package cn.lanriza.api.net.http;

import cn.lanriza.api.Args;

/**
 * The protocol version of a start line, such as "HTTP/1.1".
 */
public final class HttpVersion {
    public static final HttpVersion HTTP_1_0 = new HttpVersion("HTTP/1.0");
    public static final HttpVersion HTTP_1_1 = new HttpVersion("HTTP/1.1");

    private final String text;

    private HttpVersion(String text) {
        this.text = text;
    }

    public static HttpVersion valueOf(String text) {
        // The input goes through Args.notBlank before it is normalized, so " http/1.1 " becomes
        // "HTTP/1.1" and returns the HTTP_1_1 constant.
        String version = Args.notBlank(text, "version").trim().toUpperCase();
        if (HTTP_1_1.text.equals(version)) {
            return HTTP_1_1;
        }
        if (HTTP_1_0.text.equals(version)) {
            return HTTP_1_0;
        }
        return new HttpVersion(version);
    }

    public String text() {
        return text;
    }
}
