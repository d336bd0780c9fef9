package cn.lanriza.api.net.http;

import cn.lanriza.api.net.Client;
import cn.lanriza.api.net.ConnectionProperties;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

@Timeout(20)
class HttpClientTest {
    private static final AKSKAuthorization PEER_AUTH = new AKSKAuthorization("ak-1", "secret-key-1",
            Collections.singleton("Content-Type"));
    private static HttpServer server;

    /**
     * Rebuilds the request the way it arrived and verifies it with the same AKSK class; a valid
     * one is echoed with a fixed length, an invalid one gets 401 in chunked encoding.
     */
    @BeforeAll
    static void startPeer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = readAll(exchange.getRequestBody());
            HttpRequest received = new HttpRequest().method(HttpMethod.valueOf(exchange.getRequestMethod()))
                    .uri(exchange.getRequestURI().toString()).content(body);
            for (Map.Entry<String, List<String>> header : exchange.getRequestHeaders().entrySet()) {
                for (String value : header.getValue()) {
                    received.headers().append(header.getKey(), value);
                }
            }
            exchange.getResponseHeaders().add("X-Request-Id", "req-7");
            if (PEER_AUTH.verify(received)) {
                exchange.getResponseHeaders().add("Content-Type", "application/json;charset=UTF-8");
                byte[] reply = ("{\"responseCode\":0,\"echo\":" + new String(body, "UTF-8") + ",\"trace\":\""
                        + exchange.getRequestHeaders().getFirst("X-Trace") + "\"}").getBytes("UTF-8");
                send(exchange, 200, reply, reply.length);
            } else {
                send(exchange, 401, "bad signature".getBytes("UTF-8"), 0);
            }
        });
        server.start();
    }

    @AfterAll
    static void stopPeer() {
        server.stop(0);
    }

    @Test
    void signedPostThroughClientGetsTheResponse() throws Exception {
        ConnectionProperties properties = ConnectionProperties.of();
        properties.customHeaders().append("X-Trace", "t-1");
        Client client = Client.newBuilder().addresses(address()).properties(properties).build();
        for (int i = 0; i < 2; i++) {
            HttpRequest request = new HttpRequest().uri("/E123?x=" + i).method(HttpMethod.POST)
                    .header("Content-Type", "application/json").content("{\"n\":1}".getBytes("UTF-8"))
                    .authorization(new AKSKAuthorization("ak-1", "secret-key-1", Collections.singleton("Content-Type")));
            HttpResponse response = client.send(request);
            assertEquals(200, response.status().code());
            assertEquals("req-7", response.headers().firstValue("x-request-id"));
            assertEquals("application/json;charset=UTF-8", response.headers().firstValue("Content-Type"));
            assertEquals("{\"responseCode\":0,\"echo\":{\"n\":1},\"trace\":\"t-1\"}", new String(response.content(), "UTF-8"));
            assertTrue(response.httpRequest() == request);
        }
        client.close();
    }

    @Test
    void wrongSecretIsRejectedWithAChunkedBody() throws Exception {
        HttpRequest request = new HttpRequest().uri("http://" + address() + "/E123").method(HttpMethod.POST)
                .header("Content-Type", "application/json").content("{}".getBytes("UTF-8"))
                .authorization(new AKSKAuthorization("ak-1", "other-secret", Collections.singleton("Content-Type")));
        HttpResponse response = request.request(ConnectionProperties.of());
        assertEquals(401, response.status().code());
        assertEquals("bad signature", new String(response.content(), "UTF-8"));
    }

    private static String address() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    private static void send(HttpExchange exchange, int code, byte[] body, long length) throws IOException {
        exchange.sendResponseHeaders(code, length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        return out.toByteArray();
    }
}
