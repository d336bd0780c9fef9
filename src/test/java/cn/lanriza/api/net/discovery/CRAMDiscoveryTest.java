package cn.lanriza.api.net.discovery;

import cn.lanriza.api.net.Client;
import cn.lanriza.api.net.http.AKSKAuthorization;
import cn.lanriza.api.net.http.HttpMethod;
import cn.lanriza.api.net.http.HttpRequest;
import cn.lanriza.api.net.http.HttpResponse;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

@Timeout(20)
class CRAMDiscoveryTest {

    @Test
    void ramaListFeedsTheClientAndSelectsByServiceCode() throws Exception {
        String accessKey = "ak-" + UUID.randomUUID();
        final AKSKAuthorization auth = new AKSKAuthorization(accessKey, "cram-secret");
        HttpServer a = service("A");
        HttpServer b = service("B");
        final String list = "{\"Authonzations\":["
                + "{\"ServiceURL\":\"" + address(a) + "\",\"DataCenterID\":\"dc1\",\"Priority\":0,\"ServiceCodes\":[\"E123\"]},"
                + "{\"ServiceURL\":\"" + address(b) + "\",\"DataCenterID\":\"dc2\",\"ServiceCodes\":[\"F456\",\"F457\"]}"
                + "],\"AuthUpdateAt\":\"2026-01-01 00:00:00\"}";
        HttpServer rama = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        rama.createContext("/RAMA", exchange -> {
            HttpRequest received = new HttpRequest().method(HttpMethod.valueOf(exchange.getRequestMethod()))
                    .uri(exchange.getRequestURI().toString());
            for (Map.Entry<String, List<String>> header : exchange.getRequestHeaders().entrySet()) {
                received.headers().append(header.getKey(), header.getValue().get(0));
            }
            reply(exchange, auth.verify(received) ? 200 : 401, auth.verify(received) ? list : "");
        });
        rama.start();
        CRAMDiscovery cram = CRAMDiscovery.of().addresses(address(rama)).authorization(auth).localDataCenter("dc1");
        Client client = Client.newBuilder().discovery(cram).build();
        try {
            HttpResponse viaF = client.send(new HttpRequest().uri("/F456").method(HttpMethod.POST)
                    .enabledPools(cram.enabledAddresses("F456")));
            assertEquals("B", new String(viaF.content(), "UTF-8"));
            HttpResponse viaE = client.send(new HttpRequest().uri("/E123").method(HttpMethod.POST)
                    .enabledPools(cram.enabledAddresses("E123")));
            assertEquals("A", new String(viaE.content(), "UTF-8"));
            assertEquals(Collections.singleton(address(b)), cram.enabledAddresses("F457").get());
            assertThrows(IllegalArgumentException.class, () -> cram.enabledAddresses("X999").get());
        } finally {
            client.close();
            cram.close();
            cram.getPersistentFile().delete();
            rama.stop(0);
            a.stop(0);
            b.stop(0);
        }
    }

    @Test
    void addressesAreReadWhileASyncAddsMore() throws Exception {
        CRAMDiscovery cram = CRAMDiscovery.of();
        cram.update(rama(0));
        Thread sync = new Thread(() -> {
            for (int i = 1; i < 1000; i++) {
                cram.update(rama(i));
            }
        });
        sync.start();
        int seen = 0;
        while (sync.isAlive()) {
            for (String address : cram.enabledAddresses("E123").get()) {
                seen += address.length() > 0 ? 1 : 0;
            }
        }
        sync.join();
        assertTrue(seen > 0);
        assertEquals(1000, cram.enabledAddresses("E123").get().size());
    }

    private static String rama(int node) {
        return "{\"Authonzations\":[{\"ServiceURL\":\"127.0.0.1:" + (1000 + node) + "\",\"ServiceCodes\":[\"E123\"]}]}";
    }

    private static HttpServer service(final String name) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> reply(exchange, 200, name));
        server.start();
        return server;
    }

    private static void reply(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes("UTF-8");
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String address(HttpServer server) {
        return "127.0.0.1:" + server.getAddress().getPort();
    }
}
