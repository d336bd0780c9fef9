/*
 * Authorization that adds nothing to outgoing requests and accepts every incoming request.
 */
package cn.lanriza.api.net.http;

public class NoneAuthorization implements Authorization {
    @Override public void sign(HttpRequest request) {
        // do nothing
    }

    @Override public boolean verify(HttpRequest request) {
        return true;
    }
}
