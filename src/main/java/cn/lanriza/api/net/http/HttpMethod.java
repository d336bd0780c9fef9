/*
 * Request methods encoded and parsed here; any other start-line method fails HttpMethod.valueOf.
 */
package cn.lanriza.api.net.http;

public enum HttpMethod {
    GET,
    POST
}
