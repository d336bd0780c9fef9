/*
 * Sends one request message and returns its response, or throws IOException.
 */
package cn.lanriza.api.net;

import java.io.IOException;

public interface IClient {
    <Request extends Message<?, ?>, Response extends Message<?, ?>> Response send(Request request) throws IOException;
}
