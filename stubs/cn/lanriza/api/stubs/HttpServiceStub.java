/*
 * Stand-in for the HTTP/1.1 service gateway that v4.ServiceClient calls (the UAS, RA and CRAM
 * services, and any other POST /<path> service). A JDK HttpServer on 127.0.0.1 checks every
 * request's AK/SK signature with the project's AKSKAuthorization and hands it to the handler
 * registered for its path. JSON services answer responseCode 0, or a non-zero responseCode with a
 * message when they fail; POST /RAMA answers the CRAM list, one entry pointing at this server with
 * every JSON service code it serves.
 */
package cn.lanriza.api.stubs;

import cn.lanriza.api.net.http.AKSKAuthorization;
import cn.lanriza.api.net.http.Authorization;
import cn.lanriza.api.net.http.HttpMethod;
import cn.lanriza.api.net.http.HttpRequest;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpServiceStub implements Closeable {
    private static final String JSON = "application/json;charset=UTF-8";
    private static final Gson GSON = new Gson();

    /** Answers one request (method, target, headers, body) with the body of the reply. */
    public interface Handler {
        byte[] handle(HttpRequest request) throws Exception;
    }

    /** Answers one JSON service request; a thrown exception becomes a non-zero responseCode. */
    public interface JsonHandler {
        JsonObject handle(JsonObject request) throws Exception;
    }

    private final HttpServer server;
    private final ExecutorService threads = Executors.newCachedThreadPool();
    private final Authorization authorization;
    private final Map<String, Route> routes = new ConcurrentHashMap<>();
    private final Set<String> serviceCodes = new TreeSet<>();

    private static class Route {
        final String type;
        final Handler handler;

        Route(String type, Handler handler) {
            this.type = type;
            this.handler = handler;
        }
    }

    /** Starts on a free port of 127.0.0.1, accepting requests signed with this access and secret key. */
    public HttpServiceStub(String accessKey, String secretKey) throws IOException {
        this.authorization = new AKSKAuthorization(accessKey, secretKey);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(threads);
        server.createContext("/", this::exchange);
        route("/RAMA", JSON, request -> cramList());
        server.start();
    }

    public String address() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    /** Serves POST path with a raw handler whose reply carries the given content type. */
    public HttpServiceStub route(String path, String contentType, Handler handler) {
        routes.put(path, new Route(contentType, handler));
        return this;
    }

    /** Serves POST /code with a JSON handler. */
    public HttpServiceStub service(String code, JsonHandler handler) {
        synchronized (serviceCodes) {
            serviceCodes.add(code);
        }
        return route("/" + code, JSON, request -> {
            JsonObject reply;
            try {
                reply = handler.handle(GSON.fromJson(new String(request.content(), StandardCharsets.UTF_8), JsonObject.class));
                reply.addProperty("responseCode", 0);
            } catch (Exception e) {
                reply = new JsonObject();
                reply.addProperty("responseCode", 1);
                reply.addProperty("message", String.valueOf(e.getMessage()));
            }
            return GSON.toJson(reply).getBytes(StandardCharsets.UTF_8);
        });
    }

    private byte[] cramList() {
        JsonObject node = new JsonObject();
        node.addProperty("ServiceURL", address());
        node.addProperty("DataCenterID", "dc1");
        node.addProperty("Priority", 1);
        JsonArray codes = new JsonArray();
        synchronized (serviceCodes) {
            serviceCodes.forEach(codes::add);
        }
        node.add("ServiceCodes", codes);
        JsonArray nodes = new JsonArray();
        nodes.add(node);
        JsonObject list = new JsonObject();
        list.add("Authonzations", nodes);
        list.addProperty("AuthUpdateAt", String.valueOf(System.currentTimeMillis()));
        return GSON.toJson(list).getBytes(StandardCharsets.UTF_8);
    }

    private void exchange(HttpExchange exchange) throws IOException {
        try {
            byte[] body = readAll(exchange.getRequestBody());
            String uri = exchange.getRequestURI().toString();
            HttpRequest request = new HttpRequest()
                    .method(HttpMethod.valueOf(exchange.getRequestMethod()))
                    .uri(uri)
                    .content(body);
            for (Map.Entry<String, List<String>> header : exchange.getRequestHeaders().entrySet()) {
                for (String value : header.getValue()) {
                    request.header(header.getKey(), value);
                }
            }
            Route route = routes.get(exchange.getRequestURI().getPath());
            if (!authorization.verify(request)) {
                reply(exchange, 401, JSON, "{\"responseCode\":401,\"message\":\"signature refused\"}".getBytes(StandardCharsets.UTF_8));
            } else if (route == null || !"POST".equals(exchange.getRequestMethod())) {
                reply(exchange, 404, JSON, "{\"responseCode\":404,\"message\":\"no such service\"}".getBytes(StandardCharsets.UTF_8));
            } else {
                byte[] answer;
                try {
                    answer = route.handler.handle(request);
                } catch (Exception e) {
                    reply(exchange, 500, "text/plain;charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
                    return;
                }
                reply(exchange, 200, route.type, answer);
            }
        } finally {
            exchange.close();
        }
    }

    private static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        exchange.getResponseBody().write(body);
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    @Override
    public void close() {
        server.stop(0);
        threads.shutdownNow();
    }
}
