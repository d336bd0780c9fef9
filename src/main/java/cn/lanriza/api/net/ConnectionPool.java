/*
 * Keeps idle connections to one address in a deque and sends messages over them with retries,
 * while tracking load and failures so that pools can be ranked against each other. On each
 * attempt, send either takes the factory's probe path, borrows an idle connection (first attempt
 * only, unless the message asks to close), or creates a fresh one. The connection then goes back
 * through returns, which closes it or pushes it to the head of the deque. A nonzero
 * abnormalTimestamp marks the last failure, and compareTo and canUse treat the pool as unusable
 * until separateTimeout ms have passed since then.
 */
package cn.lanriza.api.net;

import cn.lanriza.api.Args;
import cn.lanriza.api.logger.Logger;
import cn.lanriza.api.logger.LoggerFactory;
import cn.lanriza.api.net.http.HttpHeaders;
import cn.lanriza.api.net.http.HttpRequest;
import cn.lanriza.api.net.http.HttpResponse;

import java.io.IOException;
import java.net.ConnectException;
import java.net.UnknownHostException;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 连接池，由于Connection是独享的，没有共享需求，使用LinkedBlockingDeque来实现
 */
public class ConnectionPool implements IClient, Comparable<ConnectionPool> {

    private static final Logger log = LoggerFactory.getLogger(ConnectionPool.class);

    /**
     * Idle connections: returns pushes to the head and popOkConnection polls from the head, so the
     * most recently returned connection is reused first; validateConnections re-offers survivors
     * at the tail.
     */
    protected final LinkedBlockingDeque<Connection> clients = new LinkedBlockingDeque<>();
    /**
     * Random per-pool id that create stamps on each connection through pool(id); returns rejects
     * any connection whose pool() differs.
     */
    private final String id = UUID.randomUUID().toString();
    /**
     * Incremented by create only after the factory succeeds, and decremented wherever a connection
     * is closed, so it counts open connections borrowed or idle.
     */
    private final AtomicInteger count = new AtomicInteger(0);
    /**
     * Counts attempts in flight: raised at the start of each attempt and lowered in its finally
     * block; compareTo prefers the pool with the lower value.
     */
    private final AtomicLong pendingRequest = new AtomicLong(0);
    /**
     * Counts send calls, not attempts, and serves as the final tie-breaker in compareTo.
     */
    private final AtomicLong requests = new AtomicLong(0);
    /**
     * Empty array used only as the monitor for the double-checked probe in send.
     */
    private final byte[] lock = new byte[0];

    private final String address;
    private final ConnectionFactory factory;
    private final boolean keepAlive;
    private final long minIdleTimeout;
    private final long maxLifetime;
    private final int maxPoolSize;
    private final int retryTimes;
    private final long separateTimeout;
    private final List<String> retryHttpCodes;
    private final HttpHeaders customHttpHeaders;

    /**
     * Volatile so that close() on one thread is seen by canUse, compareTo and returns on others,
     * which then report unusable and close returned connections.
     */
    private volatile boolean closed = false;
    /**
     * Zero means healthy; otherwise it holds the wall-clock ms of the latest failed attempt or of
     * the latest canUse(true) retry, and a successful send sets it back to zero.
     */
    final AtomicLong abnormalTimestamp = new AtomicLong(0);

    public static ConnectionPool of(String address, ConnectionProperties properties) {
        return new ConnectionPool(address, properties);
    }

    /**
     * Copies every setting once at construction; retryHttpCodes must be non-null because send
     * calls contains on it for every HTTP response.
     */
    public ConnectionPool(String address, ConnectionProperties properties) {
        Args.notNull(address, "address");
        Args.notNull(properties, "ConnectionProperties");
        this.address = address;
        this.factory = ConnectionFactory.of(address, properties);
        this.keepAlive = properties.keepAlive();
        this.minIdleTimeout = properties.minIdleTimeout();
        this.maxLifetime = properties.maxLifetime();
        this.maxPoolSize = properties.maxPoolSize();
        this.retryTimes = properties.retryTimes();
        this.separateTimeout = properties.separateTimeout();
        this.retryHttpCodes = Args.notNull(properties.retryHttpCodes(), "retryHttpCodes");
        this.customHttpHeaders = properties.customHeaders();
    }

    @Override
    public <Request extends Message<?, ?>, Response extends Message<?, ?>>
    Response send(Request message) throws IOException {
        Args.notNull(message, "message");
        message.sendingPool(this);
        if (message instanceof HttpRequest) {
            HttpRequest httpRequest = (HttpRequest) message;
            httpRequest.headers().append(this.customHttpHeaders);
        }
        // Counted once per call, however many attempts follow.
        requests.incrementAndGet();
        IOException exception = null;
        Connection client = null;
        // retryTimes is the total number of attempts; with the default of 2 the first attempt may
        // reuse an idle connection and the second always opens a new one.
        for (int i = 0; i < retryTimes; i++) {
            try {
                // Incremented inside the try so the finally block balances it on every exit,
                // including the probe return and rethrown connect errors.
                pendingRequest.incrementAndGet();
                // Double-checked under lock so only one thread at a time runs the probe; while
                // probing is needed, its result is returned directly without touching the pool.
                if (factory.needProbe()) {
                    synchronized (lock) {
                        if (factory.needProbe()) {
                            return factory.probe(message);
                        }
                    }
                }

                // 在第一次请求且未主动关闭时，优先尝试去获取已有的可用连接
                client = i <= 0 && !message.closeConnect
                        ? this.borrow()
                        : this.create(true);
                Response response = client.send(message);
                if (response instanceof HttpResponse) {
                    // The status code is compared as text, so with retryHttpCodes ["503"] a 503
                    // response throws here and is handled like an I/O failure: the connection is
                    // closed and the next attempt starts.
                    String code = ((HttpResponse) response).status().codeAsText();
                    if (this.retryHttpCodes.contains(code)) {
                        throw new IOException(String.format("The code of response is %s, needs retry.", code));
                    }
                    // The predicate is called for its effect; its boolean result is not checked
                    // here.
                    if (message instanceof HttpRequest
                            && ((HttpRequest) message).predicateToResponse() != null) {
                        ((HttpRequest) message).predicateToResponse().test((HttpResponse) response);
                    }
                }
                // A success makes the pool usable again at once, without waiting out
                // separateTimeout.
                abnormalTimestamp.set(0);
                return response;
            } catch (IOException e) {
                // Set before the rethrow below, so the finally block's returns sees a nonzero
                // timestamp and closes the connection instead of pooling it.
                abnormalTimestamp.set(System.currentTimeMillis());
                // Unknown host and refused connections end the call at once, since another attempt
                // at the same address is not made.
                if (e instanceof UnknownHostException || e instanceof ConnectException) {
                    throw e;
                }
                // client is null here when borrow or create itself threw.
                String error = "Failed to send request use socket " + client + " in " + (i + 1) + " retries.";
                log.warn(error + ": " + e.getMessage());
                // The first failure becomes the base exception, and each later one is merged into
                // it through ExceptionHelper.
                if (exception == null) {
                    exception = ExceptionHelper.append(e, error);
                } else {
                    ExceptionHelper.create(exception, ExceptionHelper.append(e, error));
                }
                // Closes the failed connection and lowers count; clearing client keeps the finally
                // block from returning it a second time.
                this.returns(client, true);
                client = null;
            } finally {
                pendingRequest.decrementAndGet();
                // On success the connection goes back before send returns: it is closed if the
                // message asked for that, and otherwise it is pooled under the rules in returns.
                this.returns(client, message.closeConnect);
            }
        }
        // After every attempt has failed, all idle connections are closed too, and the thrown
        // exception carries the merged failures.
        this.release();
        throw ExceptionHelper.create(new IOException("Failed to send request to " + factory.address()
                + " in " + this.retryTimes + " socket retries."), exception);
    }

    /**
     * Orders pools so the better one sorts first; a null other sorts after this. A pool is usable
     * when it is not closed and either has no failure or its own separateTimeout has elapsed. A
     * usable pool precedes an unusable one, and two unusable pools order by failure time, so one
     * that failed at 1000 precedes one that failed at 2000. Two usable pools order by fewer
     * pending attempts and then by fewer total requests, so with 3 pending against 1 pending,
     * this.compareTo(other) returns 1.
     */
    @Override
    public int compareTo(ConnectionPool other) {
        if (other == null) {
            return -1;
        }
        long selfAbnormalTimestamp = this.abnormalTimestamp.get();
        long otherAbnormalTimestamp = other.abnormalTimestamp.get();
        boolean selfCanUse = !closed && (selfAbnormalTimestamp == 0
                || System.currentTimeMillis() - selfAbnormalTimestamp >= separateTimeout);
        boolean otherCanUse = !other.closed && (otherAbnormalTimestamp == 0
                || System.currentTimeMillis() - otherAbnormalTimestamp >= other.separateTimeout);
        if (!otherCanUse || !selfCanUse) {
            return selfCanUse && !otherCanUse ? -1 : (!selfCanUse && otherCanUse ? 1 :
                    Long.valueOf(selfAbnormalTimestamp).compareTo(otherAbnormalTimestamp));
        }
        int compare = Long.valueOf(this.pendingRequest.get()).compareTo(other.pendingRequest.get());
        if (compare != 0) {
            return compare;
        }
        return Long.valueOf(this.requests.get()).compareTo(other.requests.get());
    }

    public String address() {
        return address;
    }

    /**
     * Identity depends on address alone, so two pools with different settings for the same address
     * are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ConnectionPool that = (ConnectionPool) o;
        return address.equals(that.address);
    }

    @Override
    public int hashCode() {
        return address.hashCode();
    }

    /**
     * Applies the same usability rule as compareTo. With takeTry on a pool recovering from a
     * failure, the timestamp is moved to now: with separateTimeout 60000 and a failure at t=0,
     * canUse(true) at t=61000 returns true, but canUse(false) at t=62000 returns false unless a
     * send has succeeded in between.
     */
    public boolean canUse(boolean takeTry) {
        long abTime = this.abnormalTimestamp.get();
        boolean usable = !closed && (abTime == 0 || System.currentTimeMillis() - abTime >= this.separateTimeout);
        if (usable && takeTry && abTime != 0) {
            this.abnormalTimestamp.compareAndSet(abTime, System.currentTimeMillis());
        }
        return usable;
    }

    /**
     * Only idle connections are closed here; borrowed ones are closed when they come back, because
     * returns checks closed.
     */
    public void close() {
        closed = true;
        this.release();
    }

    public boolean keepAlive() {
        return keepAlive;
    }

    public long minIdleTimeout() {
        return minIdleTimeout;
    }

    public long maxLifetime() {
        return maxLifetime;
    }

    public int maxPoolSize() {
        return maxPoolSize;
    }

    public int retryTimes() {
        return retryTimes;
    }

    public long separateTimeout() {
        return separateTimeout;
    }

    /**
     * Returns the live counter, not a snapshot, as do requests() and pendingRequest().
     */
    public AtomicInteger count() {
        return this.count;
    }

    public AtomicLong requests() {
        return requests;
    }

    public AtomicLong pendingRequest() {
        return this.pendingRequest;
    }

    /**
     * Polls from the head until it finds a connection that is connected, not older than
     * maxLifetime and not idle longer than minIdleTimeout; each rejected one is closed and
     * uncounted. A maxLifetime of 0 disables the age check, but a minIdleTimeout of 0 rejects any
     * idle time above zero. It returns null when the deque runs empty.
     */
    Connection popOkConnection() {
        while (!clients.isEmpty()) {
            Connection client = clients.poll();
            // Another thread can empty the deque between isEmpty and poll.
            if (client == null) {
                break;
            }
            boolean exceededMaxLifetime = maxLifetime > 0 && client.getAliveTime() > maxLifetime;
            boolean exceededMinIdleTimeout = client.getIdleTime() > minIdleTimeout;
            if (exceededMaxLifetime || exceededMinIdleTimeout || !client.isConnected()) {
                log.info("Close {} reason by {}", client, exceededMaxLifetime
                        ? "exceeded max lifetime" : "exceeded min idle lifetime");
                client.close();
                this.count.decrementAndGet();
                continue;
            }
            return client;
        }
        return null;
    }

    // 清理超过最大存活时间、超过最小空闲时间或已断开的连接
    void validateConnections() {
        // Failures are logged and not thrown, so a broken check never reaches the caller.
        try {
            if (clients.isEmpty()) {
                return;
            }
            // The size snapshot bounds the pass, so connections re-offered at the tail are not
            // examined twice; [A,B,C] with B stale leaves [A,C] in the same order.
            int size = clients.size();
            for (int i = 0; i < size; i++) {
                Connection client = clients.poll();
                if (client == null) {
                    return;
                }
                boolean exceededMaxLifetime = maxLifetime > 0 && client.getAliveTime() > maxLifetime;
                boolean exceededMinIdleTimeout = client.getIdleTime() > minIdleTimeout;
                if (exceededMaxLifetime || exceededMinIdleTimeout || !client.isConnected()) {
                    log.info("Close {} reason by {}", client, exceededMaxLifetime
                            ? "exceeded max lifetime" : "exceeded min idle lifetime");
                    client.close();
                    this.count.decrementAndGet();
                    continue;
                }

                clients.offer(client);
            }
        } catch (Exception e) {
            log.warn("Release the connection of exceeded max lifetime or exceeded min idle lifetime failed", e);
        }
    }

    /**
     * The retry flag is passed through to the factory: send uses true for retries and for messages
     * that close their connection, and borrow uses false. maxPoolSize does not refuse creation;
     * reaching it only logs a warning, for example when the 50th connection is created with the
     * default of 50, and 0 turns the warning off.
     */
    Connection create(boolean retry) throws IOException {
        log.trace("Create a new socket client");
        Connection connection = factory.create(retry).pool(id);
        int size = count.incrementAndGet();
        if (this.maxPoolSize > 0 && size >= maxPoolSize) {
            log.warn("The number of connections has reached the maxPoolSize:{}, size:{} ", maxPoolSize, size);
        }
        return connection;
    }

    /**
     * Reuses a valid idle connection when one exists, and only otherwise opens a new one.
     */
    Connection borrow() throws IOException {
        log.trace("Pool status [total:{} idle:{}]", count.get(), clients.size());
        Connection client = this.popOkConnection();
        if (client != null) {
            log.debug("Borrow {}", client);
            return client;
        }
        client = this.create(false);
        log.debug("Borrow {}", client);
        return client;
    }

    /**
     * Null is ignored, and a connection from another pool raises IllegalStateException. The
     * connection is closed when the caller asks, when keep-alive is off, when the pool is marked
     * abnormal or when it is closed; otherwise it is pushed to the head for reuse.
     */
    void returns(Connection client, boolean close) {
        if (client != null) {
            log.debug("Return {}", client);
            if (!id.equals(client.pool())) {
                throw new IllegalStateException("The client was not borrow from this pool, expected ID " + id
                        + ", but ID " + client.pool());
            }
            if (close || !keepAlive || abnormalTimestamp.get() != 0 || closed) {
                client.close();
                this.count.decrementAndGet();
            } else {
                clients.push(client);
            }
        }
        log.trace("Pool status [total:{} idle:{}]", count.get(), clients.size());
    }

    /**
     * Drains and closes only the idle deque; connections currently borrowed stay open until they
     * are returned.
     */
    void release() {
        Connection client = clients.poll();
        while (client != null) {
            log.info("Release {}", client);
            client.close();
            this.count.decrementAndGet();
            client = clients.poll();
        }
    }

    @Override
    public String toString() {
        return this.address;
    }
}
