/*
 * Holds the socket, TLS, pooling and retry settings used to build connections, starting from
 * defaults: 2000 ms connect and read timeouts, keep-alive on, a 57000 ms idle timeout, a 30-minute
 * lifetime, a pool size of 50, 2 attempts and a 60000 ms separation. Each setter validates its
 * input, logs the old and new value and returns this for chaining, and ConnectionPool reads the
 * values through the getters. copy makes an independent instance by a Gson round trip that leaves
 * out the SSLContext, which the copy then shares by reference.
 */
package cn.lanriza.api.net;

import cn.lanriza.api.Args;
import cn.lanriza.api.logger.Logger;
import cn.lanriza.api.logger.LoggerFactory;
import cn.lanriza.api.net.http.HttpHeaders;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;

public final class ConnectionProperties {

    private static final Logger log = LoggerFactory.getLogger(ConnectionProperties.class);

    /**
     * Leaves out the field named context and any SSLContext-typed field when serializing, so copy
     * never tries to turn an SSL context into JSON.
     */
    private static final Gson gson = new GsonBuilder()
            .addSerializationExclusionStrategy(new ExclusionStrategy() {
                @Override
                public boolean shouldSkipField(FieldAttributes f) {
                    return "context".equals(f.getName());
                }

                @Override
                public boolean shouldSkipClass(Class<?> clazz) {
                    return clazz == SSLContext.class;
                }
            })
            .create();

    /**
     * ConnectionProtocol.create treats a null context as a request to look one up from the TLS
     * providers for its protocol.
     */
    private SSLContext context;
    /**
     * An empty array means no suites are chosen; ConnectionProtocol.create then keeps the socket
     * defaults, except that it applies a fixed suite for GM_SSL.
     */
    private String[] cipherSuits = new String[0];
    private boolean soLinger = false;
    private int soLingerTimeout = 0;
    /**
     * Both timeouts are held in milliseconds.
     */
    private int connectTimeout = 2000;
    private int readTimeout = 2000;

    /**
     * Whether to check the host name of the certificate when connecting to TLS,
     * the default is true, checked
     */
    private boolean verifyHostname = true;

    /**
     * When false, ConnectionPool.returns closes every connection instead of pooling it.
     */
    private boolean keepAlive = true;

    /**
     * Connections exceeding the minimum idle time will be reclaimed, unit ms
     */
    private long minIdleTimeout = 57000L;
    /**
     * The maximum lifetime of the connection in the pool, unit ms
     */
    private long maxLifetime = 30 * 60 * 1000L;
    /**
     * In ConnectionPool this is only a warning threshold, and 0 disables it; the setter rejects
     * negative values.
     */
    private int maxPoolSize = 50;
    /**
     * Total number of send attempts, not extra retries; the setter requires a positive value so
     * that send makes at least one attempt.
     */
    private int retryTimes = 2;
    /**
     * Milliseconds for which a pool counts as unusable after a failure.
     */
    private long separateTimeout = 60000L;
    /**
     * Status codes held as text and compared with the response's codeAsText, for example "503"; an
     * empty list means no status code triggers a retry.
     */
    private List<String> retryHttpCodes = new ArrayList<>();
    /**
     * Final but mutable through customHeaders(); ConnectionPool appends it to every HttpRequest it
     * sends.
     */
    private final HttpHeaders customHeaders = new HttpHeaders();

    public static ConnectionProperties of() {
        return new ConnectionProperties();
    }

    /**
     * The value is converted to milliseconds and narrowed to int, so 3 SECONDS is stored as 3000.
     */
    public ConnectionProperties connectTimeout(int time, TimeUnit unit) {
        Args.notNegative(time, "time");
        Args.notNull(unit, "time-unit");
        log.info("Set connect-timeout from [{}]ms to [{}]ms", connectTimeout, unit.toMillis(time));
        connectTimeout = (int) unit.toMillis(time);
        return this;
    }

    public ConnectionProperties readTimeout(int time, TimeUnit unit) {
        Args.notNegative(time, "time");
        Args.notNull(unit, "time-unit");
        log.info("Set read-timeout from [{}]ms to [{}]ms", readTimeout, unit.toMillis(time));
        readTimeout = (int) unit.toMillis(time);
        return this;
    }

    /**
     * 主动关闭连接，会发送rst， 将timeout设置为0
     */
    public ConnectionProperties enabledSoLinger() {
        log.info("Set so-linger from [{}] to [true]", soLinger);
        log.info("Set so-linger-timeout from [{}]ms to [0]ms", soLingerTimeout);
        soLinger = true;
        soLingerTimeout = 0;
        return this;
    }

    /**
     * 设置主动关闭连接超时时间，建议使用0,会发送RST
     */
    public ConnectionProperties enabledSoLinger(int time, TimeUnit unit) {
        Args.notNegative(time, "time");
        Args.notNull(unit, "time-unit");
        log.info("Set so-linger from [{}] to [true]", soLinger);
        log.info("Set so-linger-timeout from [{}]ms to [{}]ms", soLingerTimeout, (int) unit.toSeconds(time));
        soLinger = true;
        soLingerTimeout = (int) unit.toSeconds(time);
        return this;
    }

    /**
     * Null is rejected, so a context once set cannot be cleared through this method.
     */
    public ConnectionProperties tls(SSLContext context) {
        log.info("Set ssl-context from [{}] to [{}]", this.context, context);
        this.context = Args.notNull(context, "context");
        return this;
    }

    public ConnectionProperties verifyHostname(boolean verifyHostname) {
        log.info("Set verify-hostname from [{}] to [{}]", this.verifyHostname, verifyHostname);
        this.verifyHostname = verifyHostname;
        return this;
    }

    /**
     * The input is cloned here and the getter clones again, so neither side shares the array with
     * the caller.
     */
    public ConnectionProperties cipherSuits(String... cipherSuits) {
        log.info("Set cipher-suits from [{}] to [{}]", Arrays.asList(this.cipherSuits),
                Arrays.asList(Args.notNull(cipherSuits, "cipherSuits")));
        this.cipherSuits = cipherSuits.clone();
        return this;
    }

    public ConnectionProperties keepAlive(boolean keepAlive) {
        log.info("Set keep-alive from [{}]ms to [{}]ms", this.keepAlive, keepAlive);
        this.keepAlive = keepAlive;
        return this;
    }

    /**
     * Converted to milliseconds; ConnectionPool compares idle time against it with a strict
     * greater-than.
     */
    public ConnectionProperties minIdleTimeout(int time, TimeUnit unit) {
        Args.notNegative(time, "time");
        Args.notNull(unit, "time-unit");
        log.info("Set min-idle-timeout from [{}]ms to [{}]ms", minIdleTimeout, unit.toMillis(time));
        this.minIdleTimeout = unit.toMillis(time);
        return this;
    }

    public ConnectionProperties maxLifetime(int time, TimeUnit unit) {
        Args.notNegative(time, "time");
        Args.notNull(unit, "time-unit");
        log.info("Set max-life-time from [{}]ms to [{}]ms", maxLifetime, unit.toMillis(time));
        this.maxLifetime = unit.toMillis(time);
        return this;
    }

    public ConnectionProperties maxPoolSize(int maxPoolSize) {
        log.info("Set max-pool-size from [{}] to [{}]", this.maxPoolSize, maxPoolSize);
        this.maxPoolSize = Args.notNegative(maxPoolSize, "maxPoolSize");
        return this;
    }

    public ConnectionProperties retryTimes(int retryTimes) {
        log.info("Set retry-times from [{}] to [{}]", this.retryTimes, retryTimes);
        this.retryTimes = Args.positive(retryTimes, "retryTimes");
        return this;
    }

    public ConnectionProperties separateTimeout(int time, TimeUnit unit) {
        Args.notNegative(time, "time");
        Args.notNull(unit, "time-unit");
        log.info("Set separate-timeout from [{}]ms to [{}]ms", separateTimeout, unit.toMillis(time));
        this.separateTimeout = unit.toMillis(time);
        return this;
    }

    /**
     * Arrays.asList wraps the given array without copying, so the list is fixed-size and later
     * writes to the caller's array show through; the List overload copies instead.
     */
    public ConnectionProperties retryHttpCodes(String... httpCodes) {
        log.info("Set retry http code list from [{}] to [{}]", this.retryHttpCodes,
                Arrays.asList(Args.notNull(httpCodes, "httpCodes")));
        this.retryHttpCodes = Arrays.asList(httpCodes);
        return this;
    }

    public ConnectionProperties retryHttpCodes(List<String> httpCodes) {
        log.info("Set retry http code list from [{}] to [{}]", this.retryHttpCodes,
                Args.notNull(httpCodes, "httpCodes"));
        this.retryHttpCodes = new ArrayList<>(httpCodes);
        return this;
    }

    public SSLContext context() {
        return context;
    }

    public String[] cipherSuits() {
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

    public boolean verifyHostname() {
        return verifyHostname;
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

    public HttpHeaders customHeaders() {
        return customHeaders;
    }

    public long separateTimeout() {
        return separateTimeout;
    }

    /**
     * Returns the stored list itself, not a copy.
     */
    public List<String> retryHttpCodes() {
        return retryHttpCodes;
    }

    /**
     * Gson rebuilds every serializable field through JSON, and context is then assigned by hand
     * because the exclusion strategy left it out.
     */
    public ConnectionProperties copy() {
        ConnectionProperties copy = gson.fromJson(gson.toJson(this), ConnectionProperties.class);
        copy.context = context;
        return copy;
    }
}
