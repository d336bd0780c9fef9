/*
 * ConnectionFactory turns an address string into a normalized host:port and builds sockets for it.
 * It uses the timeouts, SSL context, cipher suites and linger settings taken from
 * ConnectionProperties. The scheme selects a ConnectionProtocol. When that protocol is UNKNOWN,
 * SECRET or HTTPS, probe tries candidate protocols with a real message and records the first that
 * works. create asks the protocol for a socket, then connect resolves the address and applies the
 * socket options; for host names the resolved IP is cached, and a different one is chosen on
 * fail-over. Two factories are equal when their normalized addresses match.
 */
package cn.lanriza.api.net;

import cn.lanriza.api.Args;
import cn.lanriza.api.logger.Logger;
import cn.lanriza.api.logger.LoggerFactory;

import java.io.IOException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.net.UnknownHostException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLContext;

/**
 * <p>The <tt>ConnectionFactory</tt> class used to create a connection and specify
 *  the read timeout, connect timeout, {@link SSLContext}...</p>
 *
 * @see ConnectionFactory#create(boolean)
 */
public final class ConnectionFactory {
    private static final Logger log = LoggerFactory.getLogger(ConnectionFactory.class);
    private final String address;
    /**
     * SSL context
     */
    private final SSLContext context;
    private final String[] cipherSuits;
    private final boolean soLinger;

    private final int soLingerTimeout;
    private final int connectTimeout;
    private final int readTimeout;
    private final boolean domainName;
    private final boolean verifyHostname;
    /**
     * Not final, because probe overwrites it with the protocol that succeeded.
     */
    private ConnectionProtocol protocol;
    /**
     * Cache of the last DNS result for host-name addresses; it is read and written by convert.
     */
    private InetAddress lastResolvedAddress;

    public static ConnectionFactory of(String address) {
        return new ConnectionFactory(address);
    }

    public static ConnectionFactory of(String address, ConnectionProperties properties) {
        return new ConnectionFactory(address, properties);
    }

    public ConnectionFactory(String address) {
        this(address, ConnectionProperties.of());
    }

    public ConnectionFactory(String address, ConnectionProperties properties) {
        Args.notBlank(address, "address");
        Args.notNull(properties, "ConnectionProperties");
        URI uri = toURI(address);
        String hostPort = toHostPort(uri);
        Args.check(hostPort != null, "The address was not obtained from " + address);
        this.address = hostPort;

        this.domainName = isDomainName(this.address);
        this.context = properties.context();
        this.cipherSuits = properties.cipherSuits();
        this.soLinger = properties.soLinger();
        this.soLingerTimeout = properties.soLingerTimeout();
        this.connectTimeout = properties.connectTimeout();
        this.readTimeout = properties.readTimeout();
        this.verifyHostname = properties.verifyHostname();
        this.protocol = ConnectionProtocol.schemeOf(uri.getScheme());
    }

    public SSLContext context() {
        return context;
    }

    public String[] cipherSuits() {
        // Returns a copy each time, so callers cannot change the factory's array.
        return cipherSuits.clone();
    }

    public boolean soLinger() {
        return soLinger;
    }

    public int soLingerTimeout() {
        return soLingerTimeout;
    }

    public int connectTimeout() {
        return connectTimeout;
    }

    public int readTimeout() {
        return readTimeout;
    }

    public String address() {
        return address;
    }

    public ConnectionProtocol protocol() {
        return protocol;
    }

    public boolean needProbe() {
        // After a successful probe, the recorded protocol is one of the candidates from
        // probeProtocols, and none of them is in this list, so this becomes false.
        return protocol == ConnectionProtocol.UNKNOWN || protocol == ConnectionProtocol.SECRET || protocol == ConnectionProtocol.HTTPS;
    }

    /**
     * Initializes and returns a {@link Connection} with {@link Socket}.
     *
     * @param failOver the marker will force re-resolve the host name to get an available address
     * @return a connection with {@link Socket}.
     * @throws IOException when create a connection failed throws the <tt>IOException</tt>
     */
    public Connection create(boolean failOver) throws IOException {
        log.debug("Create socket with protocol {}", protocol);
        String host = parseHost(address);
        int port = parsePort(address);
        // The protocol builds the socket for this host and port; connect then completes it unless
        // it is already connected.
        Socket socket = protocol.create(this.context, this.cipherSuits(), host, port, this.verifyHostname);
        // failOver is passed through, so a repeated create can move to another resolved address.
        connect(socket, failOver);
        return new Connection(socket);
    }

    /**
     * Automatically detects the connection type and sends a message.
     * The candidate types are tried in order and the first successful type is recorded.
     * If the connection type is detected, {@link #needProbe()} returns <tt>FALSE</tt>
     *
     * @param message message to send.
     * @throws IOException when create a connection failed throws the <tt>IOException</tt>
     */
    public <Request extends Message<?, ?>, Response extends Message<?, ?>> Response probe(Request message) throws IOException {
        ConnectionProtocol[] protocols = probeProtocols();
        IOException exception = null;
        for (ConnectionProtocol protocol : protocols) {
            log.info("Probe connection if it is {}", protocol.protocol());
            Socket socket = null;
            try {
                String host = parseHost(address);
                int port = parsePort(address);
                socket = protocol.create(this.context, this.cipherSuits(), host, port, this.verifyHostname);
                // Uses the cached resolved address when there is one and never forces fail-over.
                socket.connect(convert(address, false), connectTimeout);
                socket.setSoTimeout(this.readTimeout);
                Connection client = new Connection(socket);
                // The probe sends the real message, so one success both settles the protocol and
                // answers the request.
                Response response = client.send(message);
                // Recorded before returning, so later create calls use this protocol without
                // probing.
                this.protocol = protocol;
                log.info("Probe connection if it is {} success", protocol);
                return response;
            } catch (IOException e) {
                if (e instanceof ConnectException) {
                    // A refused or unreachable connection ends probing at once instead of trying
                    // the remaining protocols.
                    throw e;
                }
                log.warn("Probe connection if it is {} failed: {}", protocol, e.getMessage());
                // Each failure is chained onto the earlier ones, so the final exception shows
                // every protocol tried.
                exception = exception == null ? e : ExceptionHelper.append(e, exception);
            } finally {
                if (socket != null) {
                    // The probing socket is closed even on success; only the response and the
                    // protocol choice are kept.
                    socket.close();
                }
            }
        }

        throw exception != null ? exception : new IOException("Probe the protocol of connection failed");
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ConnectionFactory that = (ConnectionFactory) o;

        // Equality and the hash use only the normalized address, so factories with different
        // properties for the same host:port count as equal.
        return address != null ? address.equals(that.address) : that.address == null;
    }

    @Override
    public int hashCode() {
        return address != null ? address.hashCode() : 0;
    }

    /**
     * Without a scheme, the URI must carry an explicit port. With http or https, a missing port
     * defaults to 80 or 443, and any other scheme also needs an explicit port. The result requires
     * a non-empty host and a port from 1 to 65535; otherwise it is null.
     */
    public static String toHostPort(URI uri) {
        String host;
        int port;
        String scheme = uri.getScheme();
        if (scheme == null || scheme.length() == 0) {
            host = uri.getHost();
            port = uri.getPort();
        } else {
            host = uri.getHost();
            port = uri.getPort();
            if (port == -1 && "http".equals(scheme)) {
                port = 80;
            }
            if (port == -1 && "https".equals(scheme)) {
                port = 443;
            }
        }
        if (host != null && host.length() != 0 && port > 0 && port <= 65535) {
            return host + ":" + port;
        }
        return null;
    }

    ConnectionProtocol[] probeProtocols() {
        if (this.protocol == ConnectionProtocol.UNKNOWN) {
            // UNKNOWN tries plain TCP first, then TLS, then GM_SSL.
            return new ConnectionProtocol[]{ConnectionProtocol.TCP, ConnectionProtocol.TLS, ConnectionProtocol.GM_SSL};
        } else if (this.protocol == ConnectionProtocol.SECRET || this.protocol == ConnectionProtocol.HTTPS) {
            // SECRET and HTTPS try TLS12 first, then GM_SSL.
            return new ConnectionProtocol[]{ConnectionProtocol.TLS12, ConnectionProtocol.GM_SSL};
        } else {
            return new ConnectionProtocol[]{this.protocol};
        }
    }

    public static URI toURI(String address) {
        String regex = "(^[\\w+.:]*)//";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(address);
        URI uri;
        if (matcher.find() && address.startsWith(matcher.group(0))) {
            uri = URI.create(address);
        } else {
            uri = URI.create("//" + address);
        }

        return uri;
    }

    /**
     * @param socket   an unconnected Socket.
     * @param failOver whether fail over
     * @throws IOException when connect failed throws the <tt>IOException</tt>
     */
    void connect(Socket socket, boolean failOver) throws IOException {
        Args.notNull(socket, "socket");
        Args.notBlank(address, "address");
        // A socket the protocol has already connected only gets its options; a start time of 0
        // suppresses the timing log.
        if (socket.isConnected()) {
            configureSocket(socket, 0);
            return;
        }
        final InetSocketAddress socketAddress = convert(address, failOver);
        try {
            log.debug("Connect to server {} with timeout {}ms", address, connectTimeout);
            long start = System.currentTimeMillis();
            socket.connect(socketAddress, connectTimeout);
            configureSocket(socket, start);
        } catch (IOException e) {
            // The socket is closed before rethrowing, so a failed connect leaves no open socket
            // behind.
            socket.close();
            log.warn("Connect to server {} failed: {} - {}", socketAddress, e.getClass().getSimpleName(), e.getMessage());
            throw e;
        }
    }

    private void configureSocket(Socket socket, long startTime) throws IOException {
        log.trace("Socket read timeout {}ms", readTimeout);
        // A read timeout of 0 means reads block without limit, as standard Socket behavior
        // defines.
        socket.setSoTimeout(readTimeout);
        log.trace("Socket enabled reuse address");
        socket.setReuseAddress(true);
        log.trace("Socket so linger is {}, timeout {}s", soLinger ? "enabled" : "disabled", soLingerTimeout);
        // When soLinger is false, Socket ignores the timeout value.
        socket.setSoLinger(soLinger, soLingerTimeout);
        log.trace("Socket TCP no delay enabled");
        // Disables Nagle's algorithm, so small writes are sent at once.
        socket.setTcpNoDelay(true);
        if(startTime > 0){
            log.debug("Connect time-consuming {}ms.", (System.currentTimeMillis() - startTime));
        }
    }

    InetSocketAddress convert(String address, boolean failOver) throws UnknownHostException {
        // Splits at the last ':', so "h:9000" gives host "h" and port 9000.
        int index = address.lastIndexOf(":");
        String host = address.substring(0, Math.max(0, index));
        int port = Integer.parseInt(address.substring(Math.min(address.length(), index + 1)));
        InetAddress lastResolvedAddress = getLastResolvedAddress();
        if (isDomainName()) {
            // A cached address is reused until fail-over is requested.
            if (failOver || lastResolvedAddress == null) {
                // Re-resolve on fail-over or when no address has been cached yet
                InetAddress[] addresses = InetAddress.getAllByName(host);
                for (InetAddress addr : addresses) {
                    // Picks the first resolved address that differs from the cached one, or the
                    // only address when DNS returns just one. Example: a cached A with the result
                    // [A, B] selects B; the result [A] selects A again; with no cache, the first
                    // address is taken.
                    if (lastResolvedAddress == null || addresses.length == 1 || !lastResolvedAddress.equals(addr)) {
                        this.lastResolvedAddress = addr;
                        return new InetSocketAddress(addr, Args.positive(port, "port"));
                    }
                }
                // Reached when there are several resolved addresses and every one of them equals
                // the cached address, for example [A, A].
                throw new IllegalStateException("Can not resolve available addresses: address: " + address + ", failOver: " + failOver);
            }
            return new InetSocketAddress(lastResolvedAddress, Args.positive(port, "port"));
        } else {
            // IP literals skip the cache and are handled by InetSocketAddress directly.
            return new InetSocketAddress(host, Args.positive(port, "port"));
        }
    }

    static String parseHost(String address) {
        int index = address.lastIndexOf(":");
        // Rejects addresses without ':' and addresses that start with it, such as ":80".
        if (index <= 0) {
            throw new IllegalArgumentException("Address must be in host:port format, got: " + address);
        }
        return address.substring(0, index);
    }

    static int parsePort(String address) {
        int index = address.lastIndexOf(":");
        if (index < 0 || index + 1 >= address.length()) {
            throw new IllegalArgumentException("Address must be in host:port format, got: " + address);
        }
        String portStr = address.substring(index + 1);
        try {
            int port = Integer.parseInt(portStr);
            // Example: "h:0" and "h:70000" fail here; "h:abc" fails in parseInt and is rethrown as
            // an IllegalArgumentException with that cause.
            if (port <= 0 || port > 65535) {
                throw new IllegalArgumentException(
                    "Port out of valid range (1-65535), got: " + port + " from address: " + address);
            }
            return port;
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Invalid port in address, port must be an integer: " + address, e);
        }
    }

    static boolean isDomainName(String address) {
        // Any ASCII letter marks the address as a host name; digits, dots and ':' alone count as
        // an IP literal.
        String regex = ".*[a-zA-Z].*";
        return address.matches(regex);
    }

    public boolean isDomainName() {
        return domainName;
    }

    public InetAddress getLastResolvedAddress() {
        return lastResolvedAddress;
    }
}
