/*
 * Builds a client from a builder or from a configuration source, then sends HttpRequests through
 * execute. In execute, interceptors run first and the current authorization is attached. The
 * request is then tried with the connection properties; only when that yields no response does it
 * go through the pooled client, after discovery narrows its address pools. Bodies come back as
 * bytes, or a non-200 status or a nonzero JSON responseCode is thrown as HttpResponseException.
 * Builder-managed sharing goes through the static DEFAULT_CLIENT, which close clears.
 */
package cn.lanriza.api.v4;

import cn.lanriza.api.Args;
import cn.lanriza.api.logger.Logger;
import cn.lanriza.api.logger.LoggerFactory;
import cn.lanriza.api.net.Client;
import cn.lanriza.api.net.ConnectionProperties;
import cn.lanriza.api.net.discovery.CRAMDiscovery;
import cn.lanriza.api.net.http.AKSKAuthorization;
import cn.lanriza.api.net.http.Authorization;
import cn.lanriza.api.net.http.HttpRequest;
import cn.lanriza.api.net.http.HttpResponse;
import cn.lanriza.api.net.http.HttpStatus;
import cn.lanriza.api.utils.Utils;
import cn.lanriza.api.v4.annotation.Configuration;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonSyntaxException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public final class ServiceClient {
    static {
        // 使用非阻塞的随机数源
        System.setProperty("java.security.egd", "file:/dev/./urandom");
    }

    private final static Logger log = LoggerFactory.getLogger(ServiceClient.class);
    private final static Gson GSON = Utils.gson;
    /**
     * Interceptors run in the order they were added, once per execute call, before authorization
     * is attached.
     */
    private final List<ExecutePreInterceptor> interceptors = new ArrayList<>();
    final Client client;
    final CRAMDiscovery discovery;
    final ConnectionProperties properties;
    /**
     * Not final because updateAKSK replaces it; execute reads it again on every call, so later
     * requests pick up new keys.
     */
    Authorization authorization;

    /**
     * 配置摘要，用于标识配置的唯一性
     */
    final String digest;
    /**
     * 客户端标识，为空时表示不保存，如果不为空，则保存在 {@link #DEFAULT_CLIENT} 中
     */
    final String id;
    /**
     * Set by ServiceClientBuilder.build under a lock when an id is present; volatile so the
     * unlocked null check there sees a fully published instance.
     */
    volatile static ServiceClient DEFAULT_CLIENT = null;

    ServiceClient(ServiceClientBuilder builder) {
        // An empty discovery address set selects the fixed addresses and leaves discovery null;
        // execute and updateAKSK both check for null before using it.
        if (builder.cram.addresses().isEmpty()) {
            // fixed discovery
            discovery = null;
            client = builder.builder.discovery(builder.fixed).build();
        } else {
            client = builder.builder.discovery(builder.cram).build();

            // updateAKSK later hands its new authorization to this discovery too.
            discovery = builder.cram
                    .authorization(builder.authorization);
        }
        properties = builder.builder.properties();
        authorization = builder.authorization;
        id = builder.id;
        // The digest is compared by ServiceClientBuilder.build with a freshly computed one to
        // decide whether the shared client must be replaced.
        digest = builder.calculateDigest();
    }

    /**
     * 创建服务客户端构建器实例
     *
     * @return 返回一个新的服务客户端构建器对象
     */
    public static ServiceClientBuilder create() {
        return new ServiceClientBuilder();
    }

    /**
     * 使用指定的配置文件路径创建服务客户端实例
     *
     * @param file 配置文件的路径
     * @return 返回创建好的服务客户端实例
     */
    public static ServiceClient create(String file) {
        return create(new File(file));
    }

    /**
     * 添加前置拦截器到服务客户端中。
     *
     * @param interceptor 需要添加的前置拦截器。
     * @return 返回服务客户端对象自身，支持链式调用。
     */
    public ServiceClient addPreInterceptor(ExecutePreInterceptor interceptor) {
        // Args.notNull returns its argument after the check, so validation and adding happen in
        // one expression.
        this.interceptors.add(Args.notNull(interceptor, "interceptor"));
        return this;
    }

    /**
     * 根据指定的配置文件创建服务客户端实例。
     *
     * @param file 包含配置信息的文件
     * @return 返回创建的服务客户端实例
     * @throws IllegalArgumentException 如果配置文件无法读取或者不存在，则抛出异常
     */
    public static ServiceClient create(File file) {
        log.info("Use config file {}", file);
        // The stream is closed in finally whether loading succeeds or throws; a failed close is
        // ignored so it cannot hide the result or the original error. Opening and reading failures
        // surface as IllegalArgumentException.
        FileInputStream stream = null;
        try {
            stream = new FileInputStream(file);
            return create(stream);
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    // 关闭失败时忽略
                }
            }
        }
    }

    /**
     * 创建服务客户端实例
     *
     * @param file 包含服务配置信息的输入流
     * @return 创建的服务客户端实例
     */
    public static ServiceClient create(InputStream file) {
        return new ServiceConfig(file).load().build();
    }

    /**
     * 生成服务实例
     *
     * @param service 实现接口的类对象
     * @return 返回一个代理对象的实例
     */
    public <T> T service(Class<T> service) {
        return new ServiceGenerator(this).generate(service);
    }

    /**
     * 生成服务代理对象
     *
     * @param clazz 服务接口的类对象
     * @param <T>   服务接口的类型
     * @return 服务代理对象
     */
    public static <T> T generateService(Class<T> clazz) {
        Configuration configuration = clazz.getAnnotation(Configuration.class);
        if (configuration == null) {
            throw new IllegalArgumentException("The configuration file address must be declared on the " +
                    "interface " + clazz.getName() + " using the annotation Configuration");
        }
        log.info("Found configuration file with [{}:{}]", configuration.location(), configuration.value());
        ServiceClient client;
        // ENVIRONMENT and JVM_PROPERTY read a variable whose value is then used as a file path,
        // while CLASSPATH opens the named resource through this class's loader.
        switch (configuration.location()) {
            case PATH:
                client = create(configuration.value());
                break;
            case CLASSPATH:
                client = create(ServiceClient.class.getClassLoader().getResourceAsStream(configuration.value()));
                break;
            case ENVIRONMENT:
                client = create(System.getenv(configuration.value()));
                break;
            case JVM_PROPERTY:
                client = create(System.getProperty(configuration.value()));
                break;
            default:
                throw new IllegalArgumentException("Not support load configuration file from " + configuration
                        .location() + ":" + configuration.value());
        }
        return new ServiceGenerator(client).generate(clazz);
    }

    /**
     * 创建一个新的服务调用执行器
     *
     * @return 新创建的服务调用执行器对象
     */
    public ServiceExecutor newCall() {
        return new ServiceExecutor(this);
    }

    /**
     * 更新服务器的访问密钥和密钥密钥。
     *
     * @param accessKey 新的访问密钥
     * @param secretKey 新的密钥密钥
     * @return 服务器客户端对象
     */
    public ServiceClient updateAKSK(String accessKey, String secretKey) {
        // The new authorization is also pushed to discovery, so both service calls and discovery
        // requests use the new keys.
        this.authorization = new AKSKAuthorization(accessKey, secretKey);
        if (discovery != null) {
            discovery.authorization(this.authorization);
        }
        return this;
    }

    /**
     * 执行HTTP请求
     *
     * @param request HTTP请求对象
     * @return 返回响应的字节数组
     * @throws IOException 如果发生I/O异常
     */
    byte[] execute(HttpRequest request) throws IOException {
        Args.notNull(request, "http request");
        // Because this runs before authorization is attached and before sending, any change an
        // interceptor makes to the request is part of what is sent.
        for (ExecutePreInterceptor interceptor : interceptors) {
            interceptor.preHandle(request);
        }
        HttpResponse response = request
                .authorization(authorization)
                .request(properties);
        if (response == null) {
            if (discovery != null) {
                // The service name is the URI path with every slash removed, e.g. "/order/create"
                // becomes "ordercreate", and it selects which discovered addresses this request
                // may use.
                String service = request.uri().getPath().replace("/", "");
                request.enabledPools(discovery.enabledAddresses(service));
            }
            response = client.send(request);
        }
        HttpStatus status = response.status();
        log.info("Service {} response with status code {}", request.uri().toASCIIString(), status.code());

        byte[] body = response.content();
        String type = response.headers().firstValue("Content-Type");
        String requestId = response.headers().firstValue("X-Request-Id");
        // JSON bodies are decoded with the charset from Content-Type. A non-200 status throws with
        // the decoded text. A 200 is still checked for a nonzero responseCode, and the result is
        // re-encoded as UTF-8 whatever charset the server used.
        if (!Args.isBlank(type) && type.startsWith("application/json")) {
            String charset = getResponseCharset(type);
            String content = new String(body, charset);
            if (status.code() != HttpStatus.OK.code()) {
                throw new HttpResponseException(status.code(), requestId, content);
            }

            return checkResponseCode(content, requestId)
                    .getBytes(StandardCharsets.UTF_8);
        }
        if (status.code() != HttpStatus.OK.code()) {
            // For non-JSON responses the body is decoded with the platform default charset only to
            // build the error message; on 200 the raw bytes are returned unchanged.
            throw new HttpResponseException(status.code(), requestId, new String(body));
        }
        return body;
    }

    /**
     * 获取响应内容的字符集。
     *
     * @param contentType 响应内容的Content-Type头部字段值
     * @return 响应内容的字符集
     */
    String getResponseCharset(String contentType) {
        String defaultCharset = "UTF-8";
        String charset = "charset";
        if (contentType != null && contentType.length() > 0) {
            // For "application/json; charset=GBK" the search finds "charset", skips its length
            // plus one for "=", and stops at the next ";" or the end, giving "GBK"; without
            // "charset" the result is "UTF-8".
            int index = contentType.indexOf(charset);
            if (index != -1) {
                int end = contentType.indexOf(";", index);
                return contentType.substring(index + charset.length() + 1,
                        end == -1 ? contentType.length() : end);
            }
        }
        return defaultCharset;
    }

    /**
     * 校验响应内容中的响应代码，并返回校验后的结果。
     *
     * @param content 响应内容
     * @return 校验后的响应内容
     */
    static String checkResponseCode(String content) {
        return checkResponseCode(content, null);
    }

    /**
     * 校验HTTP响应的结果，确保服务端返回的响应内容符合规范，并在需要时抛出异常。
     *
     * @param content   需要校验的HTTP响应内容
     * @param requestId HTTP请求的唯一标识符，用于错误消息的生成
     * @return 校验结果，即HTTP响应内容
     * @throws HttpResponseException 在特定条件下会抛出，提供关于错误状态的详细信息
     */
    static String checkResponseCode(String content, String requestId) {
        try {
            JsonElement element = GSON.fromJson(content, JsonElement.class);
            // Only a JSON object with a responseCode field is checked, and arrays, primitives and
            // objects without it pass through. {"responseCode":3} throws with status 500 even
            // though HTTP returned 200.
            if (element != null && element.isJsonObject() && element.getAsJsonObject().has("responseCode")) {
                int code = element.getAsJsonObject().get("responseCode").getAsInt();
                if (code != 0) {
                    throw new HttpResponseException(HttpStatus.INTERNAL_SERVER_ERROR.code(), requestId, content);
                }
            }
            return content;
        } catch (JsonSyntaxException e) {
            // Malformed JSON is logged in full before the parse exception is rethrown, so the body
            // that failed to parse can be seen.
            log.error(content);
            throw e;
        }
    }

    /**
     * 关闭客户端和发现服务。
     *
     * @throws IOException 在关闭客户端或发现服务时发生 IO 错误
     */
    public void close() throws IOException {
        // The client is closed before discovery. A client with an id then clears DEFAULT_CLIENT,
        // so the next shared build creates a new instance.
        if (this.client != null) {
            this.client.close();
        }
        if (this.discovery != null) {
            this.discovery.close();
        }
        if (this.id != null) {
            DEFAULT_CLIENT = null;
        }
    }

    /**
     * 获取对象的唯一标识符。
     *
     * @return 对象的唯一标识符
     */
    public String id() {
        return this.id;
    }
}
