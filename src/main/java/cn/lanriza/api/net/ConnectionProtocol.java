/*
 * Maps scheme names to protocols and builds the matching unconnected socket: a plain Socket for
 * TCP, HTTP and UNKNOWN, and otherwise an SSLSocket from a given or provider-supplied SSLContext.
 * SNI and hostname verification go through reflective handles looked up once in the static
 * initializer, and any handle that is missing is skipped. Static helpers obtain contexts from one
 * specific provider each.
 */
package cn.lanriza.api.net;

import cn.lanriza.api.net.tls.BCTLSProvider;
import cn.lanriza.api.net.tls.GMTLSProvider;
import cn.lanriza.api.net.tls.JDKTLSProvider;
import cn.lanriza.api.net.tls.TLSProvider;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.Socket;
import java.util.Collections;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;

/**
 * Each constant's string is both the key schemeOf matches against and the protocol name passed to
 * the TLS providers.
 */
public enum ConnectionProtocol {
    /**
     * 未知
     */
    UNKNOWN("UNKNOWN"),
    /**
     * TCP
     */
    TCP("TCP"),

    /**
     * HTTP
     */
    HTTP("HTTP"),

    /**
     * HTTPS
     */
    HTTPS("HTTPS"),

    /**
     * 密文
     */
    SECRET("SECRET"),

    /**
     * 默认TLS，自适应
     */
    TLS("TLS"),

    /**
     * TLS 1.0
     */
    TLS10("TLSv1.0"),

    /**
     * TLS 1.1
     */
    TLS11("TLSv1.1"),

    /**
     * TLS 1.2
     */
    TLS12("TLSv1.2"),

    /**
     * TLS 1.3
     */
    TLS13("TLSv1.3"),

    /**
     * 国密SSL版本
     */
    GM_SSL("GMSSL"),

    /**
     * 国密TLS版本
     */
    TLCP("TLCP"),
    ;

    private final String protocol;

    // JDK7+ 的SNIHostName相关支持，但通过反射适配，避免硬依赖
    private static final Method SET_ENDPOINT_IDENTIFICATION;
    /**
     * Each handle stays null when its lookup fails, and applyHostnameSecurity checks each one
     * before use.
     */
    private static final Method SET_SERVER_NAMES;
    private static final Constructor<?> SNI_HOST_NAME_CTOR;
    static {
        // Locals let each static final be assigned exactly once after the try. Because the lookups
        // run in order, a missing SNIHostName class leaves the first two handles set and only the
        // constructor null, so verification still works while SNI is skipped.
        Method endpointId = null;
        Method serverNames = null;
        Constructor<?> sniHostName = null;
        try {
            endpointId = SSLParameters.class.getMethod("setEndpointIdentificationAlgorithm", String.class);
            serverNames = SSLParameters.class.getMethod("setServerNames", List.class);
            Class<?> sniHostNameClass = Class.forName("javax.net.ssl.SNIHostName");
            sniHostName = sniHostNameClass.getConstructor(String.class);
        } catch (Throwable ignore) {
            // JDK6 或不完整实现，忽略
        }
        SET_ENDPOINT_IDENTIFICATION = endpointId;
        SET_SERVER_NAMES = serverNames;
        SNI_HOST_NAME_CTOR = sniHostName;
    }

    ConnectionProtocol(String protocol) {
        this.protocol = protocol;
    }

    public String protocol() {
        return protocol;
    }

    /**
     * Passes no hostname and port -1, so no SNI or hostname verification is applied.
     */
    Socket create(SSLContext context, String[] cipherSuits) throws IOException {
        return create(context, cipherSuits, null, -1, false);
    }

    /**
     * 创建Socket，TCP/HTTP/UNKNOWN返回普通Socket，其余协议创建SSLSocket。
     * 通过反射设置 SSLParameters 的相关方法实现 SNI 与主机名验证，避免硬依赖。
     *
     * @param context 外部指定 SSLContext，若为空则尝试按协议获取
     * @param cipherSuits 指定使用的密码套件
     * @param hostname 目标主机名（用于 SNI 和主机名验证）
     * @param port 端口
     * @param verifyHostname 是否启用主机名验证
     */
    Socket create(SSLContext context, String[] cipherSuits, String hostname, int port, boolean verifyHostname) throws IOException {
        // UNKNOWN and HTTP also get a plain socket; HTTPS and every TLS or GM variant get an
        // SSLSocket.
        if (this == TCP || this == UNKNOWN || this == HTTP) {
            return new Socket();
        }
        // Tries the providers in PROVIDERS order, skipping any that cannot handle the protocol
        // name, and uses the first non-null context. IOExceptions are gathered into one exception
        // that is thrown only if no provider succeeds; other exceptions propagate at once.
        if (context == null) {
            IOException exception = new IOException("Create TLS Context failed");
            for (TLSProvider provider : TLSProvider.PROVIDERS) {
                if (!provider.canSupport(protocol)) {
                    continue;
                }
                try {
                    context = provider.provide(protocol);
                    if (context != null) {
                        break;
                    }
                } catch (IOException e) {
                    ExceptionHelper.append(exception, e);
                }
            }
            if (context == null) {
                throw exception;
            }
        }
        SSLSocket socket = (SSLSocket) context.getSocketFactory().createSocket();
        // 在 JDK7+ 下应用 SNI 与主机名验证（反射兼容）
        if (hostname != null && port > 0) {
            applyHostnameSecurity(socket, hostname, verifyHostname);
        }
        // Explicit suites override the context defaults, and GM_SSL alone gets a fixed suite when
        // none are given.
        if (cipherSuits != null && cipherSuits.length > 0) {
            socket.setEnabledCipherSuites(cipherSuits);
        } else if (GM_SSL == this) {
            // TODO 请注意密码套件的安全性
            socket.setEnabledCipherSuites(new String[] {"TLS_ECC_WITH_SM4_128_CBC_SM3"});
        }
        return socket;
    }

    /**
     * The HTTPS endpoint identification algorithm makes the TLS handshake check the certificate
     * against the hostname. SNI failures are caught separately, so verification is still applied
     * without it. Because getSSLParameters returns a copy, the changes take effect only through
     * setSSLParameters, and any failure leaves the socket's parameters as they were.
     */
    private static void applyHostnameSecurity(SSLSocket socket, String hostname, boolean verifyHostname) {
        try {
            SSLParameters params = socket.getSSLParameters();
            // Hostname verification for JDK7+
            if (verifyHostname && SET_ENDPOINT_IDENTIFICATION != null) {
                SET_ENDPOINT_IDENTIFICATION.invoke(params, "HTTPS");
            }
            // SNI support for JDK7+
            if (SET_SERVER_NAMES != null && SNI_HOST_NAME_CTOR != null) {
                try {
                    Object sniHostName = SNI_HOST_NAME_CTOR.newInstance(hostname);
                    SET_SERVER_NAMES.invoke(params, Collections.singletonList(sniHostName));
                } catch (Exception ignore) {
                    // SNI 非必要，失败忽略
                }
            }
            socket.setSSLParameters(params);
        } catch (Exception ignore) {
            // 兼容低版本/不支持的实现
        }
    }

    /**
     * Blank or null input gives TCP, and matching is against the protocol string, ignoring case,
     * without trimming: "tlsv1.2" gives TLS12, while "TLS12" and " tcp" give UNKNOWN.
     */
    static ConnectionProtocol schemeOf(String scheme) {
        if (scheme == null || scheme.trim().length() == 0) {
            return TCP;
        }
        for (ConnectionProtocol protocol : ConnectionProtocol.values()) {
            if (protocol.protocol.equalsIgnoreCase(scheme)) {
                return protocol;
            }
        }
        return UNKNOWN;
    }

    /**
     * Always uses BCTLSProvider, unlike create, which walks PROVIDERS.
     */
    public static SSLContext getTLSContext(String protocol) throws IOException {
        return new BCTLSProvider().provide(protocol);
    }

    /**
     * Wraps the provider's IOException in a RuntimeException for callers that cannot handle
     * checked exceptions.
     */
    public static SSLContext getDefaultTLSContext(String protocol)  {
        try {
            return getJDKTLSContext(protocol);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    static SSLContext getJDKTLSContext(String protocol) throws IOException {
        return new JDKTLSProvider().provide(protocol);
    }

    /**
     * 获取国密SSL协议的SSLContext。
     */
    public static SSLContext getGMSSLContext() throws IOException {
        // Passes GM_SSL's protocol string, GMSSL, to the GM provider.
        return new GMTLSProvider().provide(GM_SSL.protocol);
    }
}
