/*
 * Base for request and response messages. It holds per-message send settings (read timeout, log
 * size limit, close flag, pool filter) behind fluent setters that return the concrete Request
 * type, and it records which pool and connection carried the message. It wraps the subclass's
 * internalRead with a temporary socket timeout and with timeout logging. Subclasses provide write,
 * internalRead and loggedSupplier, and logWrite and logRead log only when the supplier's length is
 * below loggerMaxSize.
 */
package cn.lanriza.api.net;

import cn.lanriza.api.Args;
import cn.lanriza.api.logger.Logger;
import cn.lanriza.api.logger.LoggerFactory;
import cn.lanriza.api.net.message.LoggedSupplier;
import cn.lanriza.api.utils.Hex;
import cn.lanriza.api.utils.Supplier;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public abstract class Message<Request extends Message<?, ?>, Response extends Message<?, ?>> {
    private static final Logger LOG = LoggerFactory.getLogger(Message.class);
    /**
     * Supplier lengths at or above this are not logged at debug or trace level; the setter accepts
     * only positive values.
     */
    private int loggerMaxSize = 16384;
    protected boolean closeConnect = false;
    /**
     * The default filter supplies null, meaning no set of enabled pools was given.
     */
    protected Supplier<Set<String>> enabledPools = new Supplier<Set<String>>() {
        @Override
        public Set<String> get() {
            return null;
        }
    };
    protected ConnectionPool sendingPool;
    protected Connection sendingSocket;
    protected long timeConsuming;
    /**
     * Milliseconds; 0 keeps the socket's own SO_TIMEOUT in read.
     */
    protected int timeout = 0;

    public ConnectionPool sendingPool() {
        return sendingPool;
    }

    public Connection sendingSocket() {
        return sendingSocket;
    }

    public Request timeConsuming(long time, TimeUnit unit) {
        Args.notNegative(time, "time");
        Args.notNull(unit, "time-unit");
        this.timeConsuming = unit.toMillis(time);
        // This unchecked cast lets chained setters keep the subclass type, and it holds only when
        // the subclass passes itself as Request.
        return (Request) this;
    }

    public long timeConsuming() {
        return timeConsuming;
    }

    public Request timeout(int timeout, TimeUnit unit) {
        Args.notNegative(timeout, "time");
        Args.notNull(unit, "time-unit");
        // Converted to whole milliseconds and narrowed to int, e.g. 5 SECONDS gives 5000.
        this.timeout = (int) unit.toMillis(timeout);
        return (Request) this;
    }

    public Request loggerMaxSize(int loggerMaxSize) {
        this.loggerMaxSize = Args.positive(loggerMaxSize, "loggerMaxSize");
        return (Request) this;
    }

    public Request closeConnect(boolean closeConnect) {
        this.closeConnect = closeConnect;
        return (Request) this;
    }

    public void sendingPool(ConnectionPool sendingPool) {
        this.sendingPool = Args.notNull(sendingPool, "sendingPool");
    }

    public void sendingSocket(Connection sendingSocket) throws SocketException {
        this.sendingSocket = Args.notNull(sendingSocket, "sendingSocket");
    }

    public Request enabledPools(final Set<String> enabledPools) {
        Args.notNull(enabledPools, "enabledPools");
        // A read-only view of the caller's set: later changes to that set still show through, but
        // holders of the supplier cannot modify it.
        final Set<String> set = Collections.unmodifiableSet(enabledPools);
        this.enabledPools = new Supplier<Set<String>>() {
            @Override
            public Set<String> get() {
                return set;
            }
        };
        return (Request) this;
    }

    public Request enabledPools(Supplier<Set<String>> enabledPools) {
        this.enabledPools = Args.notNull(enabledPools, "enabledPools");
        return (Request) this;
    }

    public abstract LoggedSupplier loggedSupplier();

    protected void logWrite(Logger log) {
        LoggedSupplier supplier = loggedSupplier();
        if (supplier != null) {
            if (log.isDebugEnabled() && supplier.length() < loggerMaxSize) {
                log.debug("{} send message: \n{}", sendingSocket, supplier.humanFriendlyMessage());
            }
            if (log.isTraceEnabled() && supplier.length() < loggerMaxSize) {
                // Trace level adds a hex dump of the raw bytes, under the same size limit.
                log.trace("{} send message: {}", sendingSocket, Hex.dump(supplier.originalMessage()));
            }
        }
    }

    protected void logRead(Logger log) {
        LoggedSupplier supplier = loggedSupplier();
        if (supplier != null) {
            if (log.isDebugEnabled() && supplier.length() < loggerMaxSize) {
                log.debug("{} receive message: \n{}", sendingSocket, supplier.humanFriendlyMessage());
            }
            if (log.isTraceEnabled() && supplier.length() < loggerMaxSize) {
                log.trace("{} receive message: {}", sendingSocket, supplier.originalMessage());
            }
        }
    }

    protected abstract Response internalRead(InputStream stream) throws IOException;

    public Response read(InputStream stream) throws IOException {
        try {
            if (sendingSocket != null) {
                int soTimeout = sendingSocket.socket().getSoTimeout();
                // The override applies only when a positive timeout differs from the current one;
                // e.g. with the socket at 30000 and timeout 5000, the read runs with 5000 and
                // 30000 is then put back.
                if (timeout > 0 && timeout != soTimeout) {
                    sendingSocket.socket().setSoTimeout(timeout);
                    Response response = internalRead(stream);
                    sendingSocket.socket().setSoTimeout(soTimeout);
                    return response;
                }
            }
            return internalRead(stream);
        } catch (SocketTimeoutException e) {
            LoggedSupplier supplier = loggedSupplier();
            LOG.warn("The current read timeout is {} milliseconds, {} send message: \n{}", sendingSocket == null ? null
                    : sendingSocket.socket().getSoTimeout(), sendingSocket, supplier == null ? null : supplier.humanFriendlyMessage());
            throw e;
        }
    }

    public abstract void write(OutputStream stream) throws IOException;
}
