package cn.lanriza.api.v4;

import cn.lanriza.api.Args;
import cn.lanriza.api.logger.Logger;
import cn.lanriza.api.logger.LoggerFactory;
import cn.lanriza.api.net.ClientBuilder;
import cn.lanriza.api.net.discovery.CRAMDiscovery;
import cn.lanriza.api.net.discovery.FixedDiscovery;
import cn.lanriza.api.net.http.AKSKAuthorization;
import cn.lanriza.api.net.http.Authorization;
import cn.lanriza.api.net.http.NoneAuthorization;
import cn.lanriza.api.utils.Hex;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;

/**
 * 服务访问构建者
 */
public class ServiceClientBuilder {
    private static final Logger log = LoggerFactory.getLogger(ServiceClientBuilder.class);
    /**
     * Builder state is mutable and unsynchronized; every setter changes these shared sub-objects
     * in place.
     */
    final ClientBuilder builder = new ClientBuilder();
    /**
     * No authorization is used until authWithAKSK or authorization is called.
     */
    Authorization authorization = new NoneAuthorization();
    FixedDiscovery fixed = new FixedDiscovery();
    /**
     * If its address set is still empty at build time, fixed addressing is chosen instead.
     */
    CRAMDiscovery cram = new CRAMDiscovery();
    /**
     * A non-null id makes build() return the shared DEFAULT_CLIENT; only sameServiceClient sets
     * it.
     */
    String id;
    /**
     * A zero-length array used only as a monitor. It is static, so all builders share this one
     * lock for creating DEFAULT_CLIENT.
     */
    private static final byte[] SameClientLock = new byte[0];

    /**
     * 计算配置摘要，用于标识配置的唯一性
     *
     * @return SHA-1 摘要的十六进制字符串
     */
    String calculateDigest() {
        // Parts are hashed in a fixed order with no separators, and collections are sorted first
        // so that insertion order does not change the digest. The secret key is included, so
        // changing only the secret replaces the shared client.
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-1");

            // 网络配置
            md.update(sortedToString(cram.addresses()).getBytes());
            md.update(sortedToString(fixed.addresses()).getBytes());
            // A null data-center id hashes the same as an empty one.
            md.update((fixed.localDataCenterId() == null ? "" : fixed.localDataCenterId()).getBytes());
            md.update(sortedToString(cram.priorities()).getBytes());
            md.update(sortedToString(fixed.priorities()).getBytes());
            md.update(String.valueOf(cram.fallbackByFuzzyServiceCode()).getBytes());

            // 连接池配置
            md.update(sortedToString(builder.properties().cipherSuits()).getBytes());
            md.update(String.valueOf(builder.properties().keepAlive()).getBytes());
            md.update(String.valueOf(builder.properties().maxPoolSize()).getBytes());
            md.update(String.valueOf(builder.properties().minIdleTimeout()).getBytes());
            md.update(String.valueOf(builder.properties().maxLifetime()).getBytes());

            // 超时配置
            md.update(String.valueOf(builder.properties().connectTimeout()).getBytes());
            md.update(String.valueOf(builder.properties().readTimeout()).getBytes());
            md.update(String.valueOf(builder.properties().separateTimeout()).getBytes());

            // 重试配置
            md.update(String.valueOf(builder.retryTimes()).getBytes());
            md.update(sortedToString(builder.properties().retryHttpCodes()).getBytes());

            // 自定义头
            md.update(builder.properties().customHeaders().toString().getBytes());

            // 服务发现超时
            md.update(String.valueOf(cram.properties().connectTimeout()).getBytes());
            md.update(String.valueOf(cram.properties().readTimeout()).getBytes());
            md.update(String.valueOf(cram.properties().separateTimeout()).getBytes());
            md.update(cram.properties().customHeaders().toString().getBytes());

            // 认证配置
            if (authorization instanceof AKSKAuthorization) {
                md.update(((AKSKAuthorization) authorization).accessKey().getBytes());
                md.update(((AKSKAuthorization) authorization).secretKey().getBytes());
            }
            md.update(authorization.getClass().getName().getBytes());

            // The 20-byte SHA-1 result is hex-encoded.
            return Hex.encode(md.digest());
        } catch (Exception e) {
            // Any failure, including a missing SHA-1 provider, surfaces as an unchecked
            // RuntimeException.
            throw new RuntimeException("Failed to calculate SHA1 digest", e);
        }
    }

    /**
     * 将 Collection 排序后转为字符串
     */
    private static String sortedToString(Collection<?> collection) {
        // Copied before sorting so the caller's collection is not reordered.
        List<Object> list = new ArrayList<>(collection);
        Collections.sort(list, STRING_ORDER);
        return list.toString();
    }

    /**
     * 将数组排序后转为字符串
     */
    private static String sortedToString(Object[] array) {
        List<Object> list = new ArrayList<>(Arrays.asList(array));
        Collections.sort(list, STRING_ORDER);
        return list.toString();
    }

    /**
     * Compares string forms, so 10 sorts before 9 because "10" < "9", and null sorts as "null".
     */
    private static final Comparator<Object> STRING_ORDER = new Comparator<Object>() {
        @Override
        public int compare(Object o1, Object o2) {
            return String.valueOf(o1).compareTo(String.valueOf(o2));
        }
    };

    /**
     * 将Map排序后转为字符串
     */
    private static String sortedToString(Map<?, ?> map) {
        // Entries compare by their toString form.
        List<Object> list = new ArrayList<>(map.entrySet());
        Collections.sort(list, STRING_ORDER);
        return list.toString();
    }

    /**
     * 设置为共享同一个默认客户端实例。
     *
     * @return ServiceClientBuilder 对象自身
     */
    public ServiceClientBuilder sameServiceClient() {
        // Every builder that calls this uses the same id, so all of them share one instance across
        // the JVM.
        this.id = "default";
        return this;
    }

    /**
     * 设置服务发现的地址。
     *
     * @param addresses 服务发现的地址
     * @return ServiceClientBuilder 对象自身
     */
    public ServiceClientBuilder discoveryAddresses(String... addresses) {
        this.cram.addresses(addresses);
        return this;
    }

    /**
     * 设置服务发现的地址列表。
     *
     * @param addresses 地址列表
     * @return ServiceClientBuilder 对象自身
     */
    public ServiceClientBuilder discoveryAddresses(List<String> addresses) {
        // Rejects an empty list and replaces the current discovery addresses instead of adding to
        // them.
        Args.notEmpty(addresses, "addresses");
        log.info("Set fcs-api4.discovery-addresses from {} to {}", this.cram
                .addresses(), addresses);

        this.cram.addresses()
                .clear();
        for (String address : addresses) {
            this.cram.address(address);
        }
        return this;
    }

    /**
     * 设置服务地址，支持多个地址。
     *
     * @param addresses 服务地址
     * @return ServiceClientBuilder 实例
     */
    public ServiceClientBuilder serviceAddresses(String... addresses) {
        Args.notNull(addresses, "addresses");
        // The HashSet drops duplicates and the given order.
        fixed.addresses(new HashSet<>(Arrays.asList(addresses)));
        return this;
    }

    /**
     * 设置服务的地址列表。
     *
     * @param addresses 地址列表
     * @return ServiceClientBuilder 实例
     */
    public ServiceClientBuilder serviceAddresses(List<String> addresses) {
        Args.notEmpty(addresses, "service addresses");
        fixed.addresses(new HashSet<>(addresses));
        return this;
    }

    /**
     * 设置本地数据中心ID。
     *
     * @param localDataCenterId 本地数据中心ID
     * @return 服务客户端构建器对象
     */
    public ServiceClientBuilder localDataCenter(String localDataCenterId) {
        Args.notBlank(localDataCenterId, "localDataCenterId");
        this.fixed.localDataCenter(localDataCenterId);
        // Applied to both fixed and discovery addressing, so either mode sees it.
        this.cram.localDataCenter(localDataCenterId);
        return this;
    }

    /**
     * 设置数据中心服务地址
     *
     * @param dataCenterAddresses 数据中心服务地址，KEY为数据中心标识
     * @return ServiceClientBuilder 对象
     */
    public ServiceClientBuilder serviceAddresses(Map<String, List<String>> dataCenterAddresses) {
        Args.notNull(dataCenterAddresses, "dataCenterAddresses");
        for (Map.Entry<String, List<String>> entry : dataCenterAddresses.entrySet()) {
            // One call per data-center key. A null address list throws NullPointerException from
            // the HashSet constructor.
            this.fixed.addresses(entry.getKey(), new HashSet<>(entry.getValue()));
        }
        return this;
    }

    /**
     * 设置数据中心的优先级数组，用于服务发现和故障转移。
     *
     * @param ids 数据中心标识数组，不能为空
     * @return ServiceClientBuilder 对象，用于链式调用
     */
    public ServiceClientBuilder dataCenterPriority(String... ids) {
        Args.notNull(ids, "DataCenterPriority");
        // The same ids go into two separate sets, so neither discovery object receives the other's
        // set instance. LinkedHashSet keeps the given order and drops repeats, e.g. A,B,A gives
        // A,B. A blank id throws before either set is stored.
        LinkedHashSet<String> cramPriorities = new LinkedHashSet<>();
        LinkedHashSet<String> fixedPriorities = new LinkedHashSet<>();
        for (String id : ids) {
            Args.notBlank(id, "DataCenterID");
            cramPriorities.add(id);
            fixedPriorities.add(id);
        }
        this.cram.priorities(cramPriorities);
        this.fixed.priorities(fixedPriorities);
        return this;
    }

    /**
     * 设置服务发现同步时间
     *
     * @param time 同步时间
     * @param unit 时间单位
     * @return ServiceClientBuilder 对象
     */
    public ServiceClientBuilder syncInterval(int time, TimeUnit unit) {
        cram.syncFrequency(time, unit);
        return this;
    }

    /**
     * 设置是否使用模糊匹配找到兄弟节点服务实例。
     *
     * @param enabled 如果启用了模糊匹配，则为 true；否则为 false。
     * @return 服务客户端构建器对象。
     */
    public ServiceClientBuilder fallbackByFuzzyServiceCode(boolean enabled) {
        cram.fallbackByFuzzyServiceCode(enabled);
        return this;
    }

    /**
     * 设置用于建立TLS连接的SSLContext。
     *
     * @param context 用于建立TLS连接的SSLContext
     * @return ServiceClientBuilder 对象
     */
    public ServiceClientBuilder tlsContext(SSLContext context) {
        this.builder.properties().tls(context);
        return this;
    }

    /**
     * 设置加密套件
     *
     * @param cipherSuits 加密套件
     * @return 服务客户端构建器对象
     */
    public ServiceClientBuilder cipherSuites(String... cipherSuits) {
        this.builder.properties().cipherSuits(cipherSuits);
        return this;
    }

    /**
     * 设置连接池是否保持活跃状态。
     *
     * @param keepAlive 是否保持活跃
     * @return 服务客户端构建器
     */
    public ServiceClientBuilder keepAlive(boolean keepAlive) {
        this.builder.properties().keepAlive(keepAlive);
        return this;
    }

    /**
     * 设置连接池的最大连接数。
     *
     * @param size 连接池的最大连接数
     * @return 服务客户端构建器对象
     */
    public ServiceClientBuilder maxPoolSize(final int size) {
        this.builder.properties().maxPoolSize(size);
        return this;
    }

    /**
     * 设置连接在连接池中保持空闲的最小时间。
     *
     * @param time 最小空闲时间
     * @param unit 时间单位
     * @return 服务客户端构建器对象
     */
    public ServiceClientBuilder minIdleTimeout(int time, TimeUnit unit) {
        this.builder.properties().minIdleTimeout(time, unit);
        return this;
    }

    /**
     * 设置连接最大生命周期
     *
     * @param time 最大时长
     * @param unit 时间单位
     * @return ServiceClientBuilder 对象自身
     */
    public ServiceClientBuilder maxLifetime(int time, TimeUnit unit) {
        this.builder.properties().maxLifetime(time, unit);
        return this;
    }

    /**
     * 设置连接的读取超时时间。
     *
     * @param time 超时时间
     * @param unit 时间单位
     * @return ServiceClientBuilder 对象
     */
    public ServiceClientBuilder readTimeout(int time, TimeUnit unit) {
        this.builder.properties().readTimeout(time, unit);
        return this;
    }

    /**
     * 设置建立连接的超时时间。
     *
     * @param time 超时时间
     * @param unit 超时时间的时间单位
     * @return ServiceClientBuilder 对象
     */
    public ServiceClientBuilder connectTimeout(int time, TimeUnit unit) {
        this.builder.properties().connectTimeout(time, unit);
        return this;
    }

    /**
     * 设置服务发现读取超时时间
     *
     * @param time 超时时间
     * @param unit 超时时间的单位
     * @return ServiceClientBuilder 服务客户端构建器对象
     */
    public ServiceClientBuilder discoveryReadTimeout(int time, TimeUnit unit) {
        this.cram.properties().readTimeout(time, unit);
        return this;
    }

    /**
     * 设置服务发现连接超时时间。
     *
     * @param time 服务发现连接超时时间
     * @param unit 时间单位
     * @return 客户端构建器对象
     */
    public ServiceClientBuilder discoveryConnectTimeout(int time, TimeUnit unit) {
        this.cram.properties().connectTimeout(time, unit);
        return this;
    }

    /**
     * 设置服务发现分离的超时时间。
     *
     * @param seconds 分离服务发现的超时时间（以秒为单位）
     * @return 服务客户端构建器对象
     */
    public ServiceClientBuilder discoverySeparateTimeout(int seconds) {
        this.cram.properties().separateTimeout(seconds, TimeUnit.SECONDS);
        return this;
    }

    /**
     * 设置请求失败时的重试次数
     *
     * @param times 重试次数
     * @return 服务客户端构建器对象
     */
    public ServiceClientBuilder retry(int times) {
        this.builder.retryTimes(times);
        return this;
    }

    /**
     * 设置连接池中连接的分离超时时间。
     *
     * @param seconds 分离超时时间（以秒为单位）
     * @return 服务客户端构建器对象
     */
    public ServiceClientBuilder separateTimeout(int seconds) {
        this.builder.properties().separateTimeout(seconds, TimeUnit.SECONDS);
        return this;
    }

    /**
     * 设置需要重试的 HTTP 状态码。
     *
     * @param httpCodes 需要重试的 HTTP 状态码
     * @return 服务客户端构建器对象
     */
    public ServiceClientBuilder retryHttpCodes(String... httpCodes) {
        this.builder.properties().retryHttpCodes(httpCodes);
        return this;
    }

    /**
     * 设置需要重试的 HTTP 状态码。
     *
     * @param httpCodes HTTP 状态码列表
     * @return 服务客户端构建器
     */
    public ServiceClientBuilder retryHttpCodes(List<String> httpCodes) {
        // A null list throws NullPointerException.
        this.builder.properties().retryHttpCodes(httpCodes.toArray(new String[0]));
        return this;
    }

    /**
     * 使用 AKSK 授权更新访问密钥和密钥。
     *
     * @param accessKey 访问密钥
     * @param secretKey 密钥
     * @return ServiceClientBuilder 对象
     */
    public ServiceClientBuilder authWithAKSK(String accessKey, String secretKey) {
        if (authorization instanceof AKSKAuthorization) {
            log.info("Set fcs-api4.auth.access-key from [{}] to [{}]", ((AKSKAuthorization) this.authorization)
                    .accessKey(), accessKey);
            // Both secret keys pass through blockSecretKey before they are logged.
            log.info("Set fcs-api4.auth.secret-key from [{}] to [{}]", AKSKAuthorization.blockSecretKey((
                    (AKSKAuthorization) this.authorization).secretKey()), AKSKAuthorization.blockSecretKey
                    (secretKey));

        } else {
            log.info("Set authorization from [{}] to [{}]",
                    this.authorization.getClass()
                            .getSimpleName(),
                    AKSKAuthorization.class.getSimpleName());
        }
        this.authorization = new AKSKAuthorization(accessKey, secretKey);
        return this;
    }

    /**
     * 使用AKSK（Access Key Secret Key）方式进行身份验证
     *
     * @param accessKey     访问密钥
     * @param secretKey     秘密密钥
     * @param signedHeaders 已签名的标头
     * @return 服务客户端构造器对象
     */
    public ServiceClientBuilder authWithAKSK(String accessKey, String secretKey, List<String> signedHeaders) {
        // Replaces authorization without logging; a null signedHeaders list throws
        // NullPointerException.
        this.authorization = new AKSKAuthorization(accessKey, secretKey, new HashSet<>(signedHeaders));
        return this;
    }

    /**
     * 设置认证方式
     *
     * @param authorization 认证方式对象
     * @return ServiceClientBuilder 对象
     */
    public ServiceClientBuilder authorization(Authorization authorization) {
        // No null check here. A null value fails later in calculateDigest at getClass, and is
        // rethrown as RuntimeException during build.
        this.authorization = authorization;
        return this;
    }

    /**
     * 添加自定义头
     *
     * @param headerName  头名称
     * @param headerValue 头值
     * @return 服务客户端构建器对象
     */
    public ServiceClientBuilder addCustomHeader(String headerName, String headerValue) {
        // The same header is added to both service requests and discovery requests.
        builder.properties().customHeaders().append(headerName, headerValue);
        cram.properties().customHeaders().append(headerName, headerValue);
        return this;
    }

    /**
     * 构建 ServiceClient 对象。
     * @return 构建后的 ServiceClient 对象
     */
    public ServiceClient build() {
        // Shared-client path. The first build creates the client under the lock. Later builds
        // compare digests: an equal config returns the existing client unchanged. A changed config
        // closes the old client, then creates a replacement under the lock, rechecking in case
        // another thread has already installed this config. Anyone still holding the old instance
        // holds a closed client.
        if (id != null) {
            if (ServiceClient.DEFAULT_CLIENT == null) {
                synchronized (SameClientLock) {
                    if (ServiceClient.DEFAULT_CLIENT == null) {
                        ServiceClient.DEFAULT_CLIENT = new ServiceClient(this);
                    }
                }
            } else {
                // 检查配置是否变化，如果变化则关闭旧连接并创建新连接
                ServiceClient existing = ServiceClient.DEFAULT_CLIENT;
                String newDigest = calculateDigest();
                String oldDigest = existing.digest;
                if (!newDigest.equals(oldDigest)) {
                    log.warn("ServiceClient configuration changed, closing old client. Old digest: [{}], New digest: [{}]",
                            oldDigest, newDigest);
                    try {
                        existing.close();
                    } catch (Exception e) {
                        log.warn("Error closing old ServiceClient", e);
                    }
                    synchronized (SameClientLock) {
                        if (ServiceClient.DEFAULT_CLIENT == null
                                || !newDigest.equals(ServiceClient.DEFAULT_CLIENT.digest)) {
                            ServiceClient.DEFAULT_CLIENT = new ServiceClient(this);
                        }
                    }
                }
            }
            // This may be an instance built by another builder with the same config, carrying its
            // interceptors and any updateAKSK change.
            return ServiceClient.DEFAULT_CLIENT;
        }
        return new ServiceClient(this);
    }

    /**
     * 根据指定的服务接口类型，生成相应的服务实现类对象。
     *
     * @param service 服务接口类对象
     * @return 服务实现类对象
     */
    public <T> T service(Class<T> service) {
        // Each call builds a new client unless an id is set.
        return new ServiceGenerator(this.build())
                .generate(service);
    }

    /**
     * 启用 CRAM 服务发现，并设置地址列表。
     *
     * @param addresses 启用 CRAM 服务发现的地址列表。
     * @return 服务客户端构建器。
     * @deprecated 此方法已弃用，请使用 {@link ServiceClientBuilder#discoveryAddresses(String...)}
     * 替代。
     */
    @Deprecated
    public ServiceClientBuilder cramAddresses(String... addresses) {
        discoveryAddresses(addresses);
        return this;
    }

    /**
     * 启用 CRAM 服务发现，并设置地址列表。
     *
     * @param addresses 启用 CRAM 服务发现的地址列表。
     * @return 服务客户端构建器。
     * @deprecated 此方法已弃用，请使用
     * {@link ServiceClientBuilder#discoveryAddresses(List)}替代。
     */
    @Deprecated
    public ServiceClientBuilder cramAddresses(List<String> addresses) {
        discoveryAddresses(addresses);
        return this;
    }

    /**
     * 设置每个地址的最大连接数。
     *
     * @param size 每个地址的最大连接数。
     * @return 服务客户端构建器。
     * @deprecated 此方法已弃用，请使用
     * {@link ServiceClientBuilder#maxPoolSize(int)} 替代。
     */
    @Deprecated
    public ServiceClientBuilder maxConnectionPerAddress(final int size) {
        return maxPoolSize(size);
    }

    /**
     * 设置连接的最小空闲时间，在此时间内没有使用的连接将被关闭。
     *
     * @param time 最小空闲时间的时间值。
     * @param unit 最小空闲时间的时间单位。
     * @return 服务客户端构建器。
     * @deprecated 此方法已弃用，请使用
     * {@link ServiceClientBuilder#minIdleTimeout(int, TimeUnit)} 替代。
     */
    @Deprecated
    public ServiceClientBuilder connectionInactiveTimeout(final int time, final TimeUnit unit) {
        return minIdleTimeout(time, unit);
    }

    /**
     * 设置请求异常服务器的超时时间。
     *
     * @param seconds 超时时间（以秒为单位）。
     * @return 服务客户端构建器。
     * @deprecated 此方法已弃用，请使用
     * {@link ServiceClientBuilder#separateTimeout(int)} 替代。
     */
    @Deprecated
    public ServiceClientBuilder attemptAbnormalServerTimeout(final int seconds) {
        return separateTimeout(seconds);
    }

    public ClientBuilder builder() {
        return builder;
    }
}
