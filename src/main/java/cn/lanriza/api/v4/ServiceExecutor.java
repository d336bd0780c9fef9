package cn.lanriza.api.v4;

import cn.lanriza.api.Args;
import cn.lanriza.api.logger.Logger;
import cn.lanriza.api.logger.LoggerFactory;
import cn.lanriza.api.net.http.HttpMethod;
import cn.lanriza.api.net.http.HttpRequest;
import cn.lanriza.api.utils.Utils;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * The Executor generalize a service invoke.
 */
public class ServiceExecutor {
    /**
     * Holds mutable state for a single request and is not synchronized. Parameters are never
     * cleared, so calling response() again sends them again.
     */
    private static final Logger log = LoggerFactory.getLogger(ServiceExecutor.class);

    private static final Gson JSON = Utils.gson;

    final ServiceClient client;
    private final HttpRequest request = new HttpRequest();
    private String uri = "/";
    private final Map<String, String> parameters = new HashMap<>();

    /**
     * Constructor a new ServiceExecutor by ServiceClient.
     *
     * @param client the ServiceClient
     * @return ServiceExecutor
     */
    public static ServiceExecutor of(ServiceClient client) {
        return new ServiceExecutor(client);
    }

    /**
     * Constructor a new ServiceExecutor by ServiceClient.
     *
     * @param client the ServiceClient
     */
    public ServiceExecutor(ServiceClient client) {
        // A null client fails here rather than at execution time.
        this.client = Args.notNull(client, "client");
    }

    /**
     * Set request as HTTP of GET method.
     *
     * @param uri HTTP URL
     * @return ServiceExecutor
     */
    public ServiceExecutor get(String uri) {
        log.debug("Set GET {}", uri);
        Args.notBlank(uri, "uri");
        request.method(HttpMethod.GET);
        // A later get or post replaces both the method and the URI.
        this.uri = formatURI(uri);
        return this;
    }

    /**
     * Set request as HTTP of POST method.
     *
     * @param uri HTTP URL
     * @return ServiceExecutor
     */
    public ServiceExecutor post(String uri) {
        log.debug("Set POST {}", uri);
        Args.notBlank(uri, "uri");
        request.method(HttpMethod.POST);
        this.uri = formatURI(uri);
        return this;
    }

    /**
     * Add header to request.
     *
     * @param name  header key
     * @param value header value
     * @return ServiceExecutor
     */
    public ServiceExecutor addHeader(String name, String value) {
        request.header(name, value);
        return this;
    }

    /**
     * Add parameter to request.
     *
     * @param name  parameter key
     * @param value parameter value
     * @return ServiceExecutor
     */
    public ServiceExecutor addParameter(String name, String value) {
        // Blank names or values are rejected. Repeating a name keeps only the last value.
        parameters.put(Args.notBlank(name, "parameter name"), Args.notBlank(value, "parameter value"));
        return this;
    }

    /**
     * Set HTTP body with String, byte[] or Object serialized as Json.
     *
     * @param content the body data
     * @return ServiceExecutor
     */
    public ServiceExecutor setContent(Object content) {
        Args.notNull(content, "request body content");
        try {
            // Strings are sent as UTF-8 bytes, byte arrays unchanged, and anything else as UTF-8
            // JSON.
            if (content instanceof String) {
                request.content(content.toString().getBytes("UTF-8"));
            } else if (content instanceof byte[]) {
                request.content((byte[]) content);
            } else {
                request.content(JSON.toJson(content).getBytes("UTF-8"));
            }
            return this;
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    /**
     * Set the read timeout of the request.
     *
     * @param read     the read timeout amount
     * @param timeUnit the timeout units
     * @return ServiceExecutor
     */
    public ServiceExecutor readTimeout(int read, TimeUnit timeUnit) {
        request.timeout(read, timeUnit);
        return this;
    }

    /**
     * Do invoke and get response as byte[].
     *
     * @return byte[]
     */
    public byte[] response() {
        // This stays empty if execution fails, so the warning shows no content.
        byte[] bytes = new byte[0];
        try {
            // Query parameters are appended to any query already present, e.g. "/a?x=1" plus y=2
            // gives "/a?x=1&y=2", and "/a" gives "/a?y=2". The order of several parameters is
            // unspecified because they sit in a HashMap.
            if (parameters.size() > 0 && !uri.contains("?")) {
                // The "?" is stored back into the field, so repeated calls add it only once.
                uri += "?";
            }
            StringBuilder sb = new StringBuilder(uri);
            for (Map.Entry<String, String> e : parameters.entrySet()) {
                char last = sb.charAt(sb.length() - 1);
                if (last != '?' && last != '&') {
                    sb.append("&");
                }
                sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append("=").append(URLEncoder.encode(e.getValue(), "UTF-8"));
            }
            request.uri(sb.toString());
            bytes = client.execute(request);
            return bytes;
        } catch (RuntimeException e) {
            log.warn("execute service {} failed with content {}", request.uri(), e, new String(bytes));
            throw e;
        } catch (IOException e) {
            log.warn("execute service {} failed with content {}", request.uri(), e, new String(bytes));
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    /**
     * Do invoke and get response as object.
     *
     * @param <T>          object type
     * @param responseType object type of Class<T>
     * @return Object
     */
    @SuppressWarnings("unchecked")
    public <T> T response(Class<T> responseType) {
        byte[] bytes = response();
        // String and byte[] are returned even for an empty body. Other types get null for an empty
        // body.
        if (responseType == String.class) {
            return (T) new String(bytes, StandardCharsets.UTF_8);
        }
        if (responseType == byte[].class) {
            return (T) bytes;
        }
        if (bytes != null && bytes.length > 0) {
            return JSON.fromJson(new String(bytes, StandardCharsets.UTF_8), responseType);
        }
        return null;
    }

    /**
     * Do invoke and get response as object.
     *
     * @param <T>        object type
     * @param typeOfT    object type of Type
     * @return Object
     */
    public <T> T response(Type typeOfT) {
        byte[] bytes = response();
        if (bytes != null && bytes.length > 0) {
            return JSON.fromJson(new String(bytes, StandardCharsets.UTF_8), typeOfT);
        }
        return null;
    }

    /**
     * A relative path gets a leading slash, e.g. "api/x" becomes "/api/x". A URI with both scheme
     * and host is kept as is. Illegal characters such as spaces make URI.create throw
     * IllegalArgumentException.
     */
    String formatURI(String uri) {
        URI u = URI.create(uri);
        if (u.getScheme() == null || u.getHost() == null) {
            return uri.startsWith("/") ? uri : "/" + uri;
        }
        return uri;
    }
}
