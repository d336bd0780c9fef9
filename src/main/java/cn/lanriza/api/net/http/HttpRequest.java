package cn.lanriza.api.net.http;

import cn.lanriza.api.Args;
import cn.lanriza.api.Main;
import cn.lanriza.api.net.ConnectionPool;
import cn.lanriza.api.net.ConnectionProperties;
import cn.lanriza.api.utils.Predicate;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;

/**
 * A request sent through Client, ConnectionPool or Connection like any other message. It is
 * signed by its authorization right before each write.
 */
public class HttpRequest extends HttpMessage<HttpRequest, HttpResponse> {
    private HttpMethod method = HttpMethod.GET;
    private URI uri = URI.create("/");
    private Authorization authorization = new NoneAuthorization();
    private Predicate<HttpResponse> predicateToResponse;

    public HttpRequest uri(String uri) {
        this.uri = URI.create(Args.notBlank(uri, "uri"));
        return this;
    }

    public URI uri() {
        return uri;
    }

    public HttpRequest method(HttpMethod method) {
        this.method = Args.notNull(method, "method");
        return this;
    }

    public HttpMethod method() {
        return method;
    }

    /**
     * Null signs nothing.
     */
    public HttpRequest authorization(Authorization authorization) {
        this.authorization = authorization;
        return this;
    }

    public HttpRequest predicateToResponse(Predicate<HttpResponse> predicateToResponse) {
        this.predicateToResponse = predicateToResponse;
        return this;
    }

    public Predicate<HttpResponse> predicateToResponse() {
        return predicateToResponse;
    }

    /**
     * The path and query as sent on the request line, "/" when the path is empty.
     */
    public String target() {
        String path = uri.getRawPath() == null || uri.getRawPath().isEmpty() ? "/" : uri.getRawPath();
        return uri.getRawQuery() == null ? path : path + "?" + uri.getRawQuery();
    }

    /**
     * An absolute URI (scheme and host) is sent here on its own pool, closed afterwards; any
     * other URI returns null, for the caller to send it through its client.
     */
    public HttpResponse request(ConnectionProperties properties) throws IOException {
        Args.notNull(properties, "properties");
        if (uri.getScheme() == null || uri.getHost() == null) {
            return null;
        }
        ConnectionPool pool = ConnectionPool.of(uri.getScheme() + "://" + uri.getRawAuthority(), properties.copy());
        try {
            return pool.send(this);
        } finally {
            pool.close();
        }
    }

    /**
     * Parses "METHOD SP target SP version".
     */
    HttpRequest initLine(String line) throws IOException {
        int aStart = findNonSPLenient(line, 0);
        int aEnd = findSPLenient(line, aStart);
        int bStart = findNonSPLenient(line, aEnd);
        int bEnd = findSPLenient(line, bStart);
        int cStart = findNonSPLenient(line, bEnd);
        int cEnd = findEndOfString(line);
        if (cStart >= cEnd) {
            throw new IOException("Invalid HTTP request line: " + line);
        }
        method = HttpMethod.valueOf(line.substring(aStart, aEnd));
        uri = URI.create(line.substring(bStart, bEnd));
        version = HttpVersion.valueOf(line.substring(cStart, cEnd));
        return this;
    }

    @Override String encodeInitLine() {
        return method.name() + ' ' + target() + ' ' + version.text();
    }

    @Override HttpResponse createMessage(String initLine, HttpHeaders headers, byte[] content) throws IOException {
        return new HttpResponse().initLine(initLine).headers(headers).content(content).httpRequest(this);
    }

    /**
     * Adds Host and User-Agent when absent, then signs.
     */
    @Override
    public void write(OutputStream stream) throws IOException {
        if (headers.firstValue("Host") == null) {
            headers.append("Host", uri.getHost() != null ? uri.getRawAuthority()
                    : sendingSocket != null ? sendingSocket.remoteAddress() + ":" + sendingSocket.remotePort() : "localhost");
        }
        if (headers.firstValue("User-Agent") == null) {
            headers.append("User-Agent", Main.DefaultUserAgentLabel);
        }
        if (authorization != null) {
            authorization.sign(this);
        }
        super.write(stream);
    }
}
