package cn.lanriza.api.net.http;

/**
 * Signs a request before it is written, and checks such a signature on the receiving side.
 */
public interface Authorization {
    void sign(HttpRequest request);

    boolean verify(HttpRequest request);
}
