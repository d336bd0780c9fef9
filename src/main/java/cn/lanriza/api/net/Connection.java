/*
 * Connection wraps one Socket together with its endpoint addresses, its creation and last-use
 * times, and the id of the owning pool. send writes a message to the socket, reads the reply from
 * the same socket and stamps both with the round-trip time. close and isConnected manage the
 * socket's life.
 */
package cn.lanriza.api.net;

import cn.lanriza.api.Args;
import cn.lanriza.api.logger.Logger;
import cn.lanriza.api.logger.LoggerFactory;

import java.io.IOException;
import java.net.Socket;
import java.net.SocketException;
import java.util.concurrent.TimeUnit;

/**
 * the connection that wraps the {@link Socket} describes which {@link ConnectionPool} the socket belongs to.
 */
public class Connection implements IClient {
    private static final Logger log = LoggerFactory.getLogger(Connection.class);
    private final long createTimestamp = System.currentTimeMillis();
    /**
     * Updated only after a reply is read, so getIdleTime counts from the last successful exchange.
     */
    private long lastAccessTimestamp = System.currentTimeMillis();
    private final String localAddress;
    private final int localPort;
    private final String remoteAddress;
    private final int remotePort;
    private final Socket socket;
    private String poolID;
    private String host = "";

    /**
     * @param socket the {@link Socket}
     */
    public Connection(Socket socket) {
        Args.notNull(socket, "socket");
        this.socket = socket;
        // The endpoints are captured once here, so toString keeps working after the socket is
        // closed.
        this.localAddress = socket.getLocalAddress().getHostAddress();
        this.localPort = socket.getLocalPort();
        this.remoteAddress = socket.getInetAddress().getHostAddress();
        this.remotePort = socket.getPort();
    }

    public <Request extends Message<?, ?>, Response extends Message<?, ?>> Response send(Request message) throws IOException {
        Args.notNull(message, "message");
        // The message is told which connection carries it before anything is written.
        message.sendingSocket(this);
        long start = System.currentTimeMillis();
        SocketException exception = null;
        try {
            message.write(socket.getOutputStream());
        } catch (SocketException e) {
            exception = e;
        }
        log.debug("{} write message time-consuming {}ms", this, (System.currentTimeMillis() - start));
        try {
            Response response = (Response) message.read(socket.getInputStream());

            this.lastAccessTimestamp = System.currentTimeMillis();
            long consuming = lastAccessTimestamp - start;
            // A negative elapsed time, which is possible if the clock moves back, is clamped to 0
            // for both the message and the response.
            message.timeConsuming(Math.max(0, consuming), TimeUnit.MILLISECONDS);
            log.info("{} send and receive message time-consuming {}ms", this, consuming);
            return (Response) response.timeConsuming(Math.max(0, consuming), TimeUnit.MILLISECONDS);
        } catch (IOException e) {
            if (exception != null) {
                throw ExceptionHelper.append(e, exception);
            }
            throw e;
        }
    }

    public void close() {
        try {
            log.trace("Close {}", this);
            // A failure to close is only logged, so callers need no handling.
            socket.close();
        } catch (IOException e) {
            log.warn("Close {} failed: {}", this, e.getMessage());
        }
    }

    public long getAliveTime() {
        return System.currentTimeMillis() - this.createTimestamp;
    }

    public long getIdleTime() {
        return System.currentTimeMillis() - this.lastAccessTimestamp;
    }

    @Override
    public String toString() {
        return localAddress + ":" + localPort + " > " + remoteAddress + ":" + remotePort;
    }

    public String pool() {
        return poolID;
    }

    public Connection pool(String id) {
        this.poolID = id;
        return this;
    }

    public String localAddress() {
        return localAddress;
    }

    public int localPort() {
        return localPort;
    }

    public String remoteAddress() {
        return remoteAddress;
    }

    public int remotePort() {
        return remotePort;
    }

    public Socket socket() {
        return socket;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    /**
     * True only when the socket has connected at some point and has not been closed; it does not
     * check whether the peer is still there.
     */
    public boolean isConnected() {
        return this.socket.isConnected() && !this.socket.isClosed();
    }
}
