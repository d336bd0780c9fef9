package cn.lanriza.api.oceanbase;

import cn.lanriza.api.kmip.KMIPOperator;
import cn.lanriza.api.kmip.enumeration.BlockCipherMode;
import cn.lanriza.api.kmip.enumeration.PaddingMethod;
import cn.lanriza.api.kmip.enumeration.State;
import cn.lanriza.api.kmip.enumeration.Tag;
import cn.lanriza.api.kmip.item.Item;
import cn.lanriza.api.kmip.message.RequestPayloadDecrypt;
import cn.lanriza.api.kmip.message.RequestPayloadEncrypt;
import cn.lanriza.api.kmip.message.RequestPayloadGetAttribute;
import cn.lanriza.api.kmip.message.ResponsePayloadDecrypt;
import cn.lanriza.api.kmip.message.ResponsePayloadEncrypt;
import cn.lanriza.api.kmip.message.ResponsePayloadGetAttribute;
import cn.lanriza.api.kmip.object.CryptographicParameters;
import cn.lanriza.api.kmip.object.attribute.Attribute;
import cn.lanriza.api.net.Client;
import cn.lanriza.api.net.ConnectionProperties;

import com.oceanbase.ocp.kms.spi.client.KmsSpiClient;
import com.oceanbase.ocp.kms.spi.common.KeyMetaInfo;
import com.oceanbase.ocp.kms.spi.config.ClientConfig;
import com.oceanbase.ocp.kms.spi.config.ConnectionPoolConfig;
import com.oceanbase.ocp.kms.spi.config.HttpConfig;
import com.oceanbase.ocp.kms.spi.config.TlsConfig;
import com.oceanbase.ocp.kms.spi.request.DecryptDataKeyRequest;
import com.oceanbase.ocp.kms.spi.request.DescribeKeyRequest;
import com.oceanbase.ocp.kms.spi.request.GenerateDataKeyRequest;
import com.oceanbase.ocp.kms.spi.result.DecryptDataKeyResult;
import com.oceanbase.ocp.kms.spi.result.DescribeKeyResult;
import com.oceanbase.ocp.kms.spi.result.GenerateDataKeyResult;

import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashSet;
import java.util.Locale;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;

/**
 * KMIP client implementation of oceanbase {@code KmsSpiClient}.
 * <p>
 * <b>TLS policy</b> (fail-closed): the client refuses KMS traffic over clear TCP unless
 * the caller explicitly opts into TLS, either by setting
 * {@link HttpConfig#getTlsConfig()} {@code .enabled=true} (and {@code verifyServerCert=true}),
 * or by declaring an endpoint scheme that is already encrypted.
 * <ul>
 *   <li>{@code https://}, {@code tls://}, {@code gmssl://} — accepted, JVM default trust used
 *       unless {@code tlsConfig.enabled=true} overrides with custom trust store.</li>
 *   <li>{@code http://}, {@code kmip://}, etc with {@code tlsConfig.enabled=true} — KMIP flow
 *       is wrapped in TLS.</li>
 *   <li>Anything else — initialisation fails with {@link IllegalArgumentException} to prevent
 *       transmitting encrypted key material + AK/SK in plaintext.</li>
 * </ul>
 */
public class CompKmsSpiClient implements KmsSpiClient {

    /** Schemes that imply the endpoint is encrypted at the transport layer. */
    private static final Set<String> ENCRYPTED_SCHEMES;
    static {
        Set<String> s = new HashSet<String>();
        s.add("https");
        s.add("tls");
        s.add("tlsv1.0");
        s.add("tlsv1.1");
        s.add("tlsv1.2");
        s.add("tlsv1.3");
        s.add("gmssl");
        s.add("tlcp");
        s.add("secret");
        ENCRYPTED_SCHEMES = s;
    }

    private KMIPOperator operator;
    private ClientConfig clientConfig;
    private HttpConfig httpConfig;

    @Override
    public void init(ClientConfig clientConfig, HttpConfig httpConfig) throws Exception {
        this.clientConfig = clientConfig;
        this.httpConfig = httpConfig;

        // Initialize KMIP client
        String akId = clientConfig.getAccessKeyId();
        String akSecret = clientConfig.getAccessKeySecret();
        String endpoint = clientConfig.getEndpoint();

        if (akId == null || akSecret == null || endpoint == null) {
            throw new IllegalArgumentException("accessKeyId, accessKeySecret, endpoint are required");
        }

        // Fail-closed: refuse to send AK/SK + encrypted material over plaintext TCP.
        requireTlsForPlaintextEndpoint(endpoint, httpConfig);

        ConnectionProperties props = ConnectionProperties.of()
                .readTimeout(getReadTimeout(httpConfig), TimeUnit.SECONDS)
                .maxPoolSize(getMaxPoolSize(httpConfig));
        // Always require hostname verification.
        props.verifyHostname(true);

        SSLContextAndEndpoint result = resolveSslContext(endpoint, httpConfig);
        if (result.sslContext != null) {
            props.tls(result.sslContext);
        }
        Client client = Client.newBuilder()
                .addresses(result.endpoint)
                .properties(props)
                .build();
        this.operator = new KMIPOperator(client, akId, akSecret);
    }

    /**
     * Returns the {@link SSLContext} (or {@code null} for plain TCP) together with the
     * (possibly rewritten) endpoint to pass to {@code Client.newBuilder().addresses(...)}.
     */
    private static SSLContextAndEndpoint resolveSslContext(String endpoint, HttpConfig httpConfig)
            throws Exception {
        TlsConfig tlsConfig =
                httpConfig == null ? null : httpConfig.getTlsConfig();
        // tlsConfig.enabled triggers custom trust loading.
        if (tlsConfig != null && tlsConfig.getEnabled()) {
            String resolvedEndpoint = ensureTlsScheme(endpoint);
            return new SSLContextAndEndpoint(HttpsSupport.buildContext(tlsConfig), resolvedEndpoint);
        }
        // Default-trust TLS for inherently encrypted schemes (https/tls/gmssl/...).
        if (isEncryptedScheme(endpoint)) {
            return new SSLContextAndEndpoint(HttpsSupport.buildDefaultContext(), endpoint);
        }
        return new SSLContextAndEndpoint(null, endpoint);
    }

    /**
     * Rewrite the scheme so the wrapper KMIP layer sees a TLS scheme when the user
     * enabled {@code tlsConfig.enabled=true} on a plain endpoint. Endpoints that
     * already use an encrypted scheme are returned unchanged.
     */
    private static String ensureTlsScheme(String endpoint) {
        if (isEncryptedScheme(endpoint)) {
            return endpoint;
        }
        int sep = endpoint.indexOf("://");
        if (sep < 0) {
            return "tls://" + endpoint;
        }
        return "tls://" + endpoint.substring(sep + 3);
    }

    private static final class SSLContextAndEndpoint {
        final SSLContext sslContext;
        final String endpoint;
        SSLContextAndEndpoint(SSLContext sslContext, String endpoint) {
            this.sslContext = sslContext;
            this.endpoint = endpoint;
        }
    }

    private static boolean isEncryptedScheme(String endpoint) {
        String scheme = parseScheme(endpoint);
        return scheme != null && ENCRYPTED_SCHEMES.contains(scheme);
    }

    /** Throws if endpoint scheme is plaintext AND no TLS is configured. */
    private static void requireTlsForPlaintextEndpoint(String endpoint, HttpConfig httpConfig) {
        String scheme = parseScheme(endpoint);
        if (scheme != null && ENCRYPTED_SCHEMES.contains(scheme)) {
            return;
        }
        TlsConfig tls = httpConfig == null ? null : httpConfig.getTlsConfig();
        if (tls != null && tls.getEnabled() && tls.getVerifyServerCert()) {
            return;
        }
        throw new IllegalArgumentException(
                "endpoint '" + endpoint + "' uses plaintext scheme '" + scheme +
                "', which would transmit KMS credentials and key material in clear. " +
                "Use an encrypted scheme (https://, tls://, gmssl://) OR set HttpConfig.tlsConfig.enabled=true with verifyServerCert=true.");
    }

    /** Extract the lowercase scheme prefix before the first "://"; null if missing. */
    private static String parseScheme(String endpoint) {
        int sep = endpoint.indexOf("://");
        if (sep <= 0) {
            return null;
        }
        return endpoint.substring(0, sep).toLowerCase(Locale.ROOT);
    }

    private int getReadTimeout(HttpConfig httpConfig) {
        if (httpConfig != null && httpConfig.getRequestTimeout() != null) {
            return Math.max(1, httpConfig.getRequestTimeout() / 1000);
        }
        return 30;
    }

    private int getMaxPoolSize(HttpConfig httpConfig) {
        if (httpConfig != null && httpConfig.getConnectionPoolConfig() != null) {
            ConnectionPoolConfig poolConfig = httpConfig.getConnectionPoolConfig();
            // maxConnections may be unset; fall back to the default.
            return poolConfig.getMaxConnections() != null ? poolConfig.getMaxConnections() : 100;
        }
        return 100;
    }

    public KMIPOperator getOperator() {
        return operator;
    }

    @Override
    public DescribeKeyResult describeKey(DescribeKeyRequest request) throws Exception {
        ResponsePayloadGetAttribute response = operator.getAttributes(
                new RequestPayloadGetAttribute().setUniqueIdentifier(request.getKeyId())
        );

        KeyMetaInfo keyMetaInfo = new KeyMetaInfo();
        keyMetaInfo.setKeyId(request.getKeyId());

        // Map KMIP State to KMS Spec KeyState
        Optional<Attribute> stateAttr = response.getAttribute(Tag.State);
        String state = stateAttr.map(attr -> {
            Item av = attr.getAttributeValue();
            if (av.isEnumeration()) {
                int val = av.asEnumeration().getValue();
                // Active(2) -> Active, everything else -> Pre_Active
                if (val == State.Active.getValue()) return "Active"; 
                return "Pre_Active"; 
            }
            if (av.isTextString()) return av.asTextString();
            return null;
        })
        .filter(s -> Objects.equals(s, "Active"))
        .map(s -> "Enabled")
        .orElse("Disabled");
        
        // Only an Active key is reported as Enabled
        keyMetaInfo.setKeyState(state);

        // Map KMIP Attributes to KMS Spec
        // CreateTime maps to Initial Date
        Optional<Attribute> initialDateAttr = response.getAttribute(Tag.Initial_Date);
        initialDateAttr.ifPresent(attr -> {
             Item av = attr.getAttributeValue();
             if (av.isInteger()) {
                 int seconds = av.asInteger();
                 keyMetaInfo.setCreateTime(seconds * 1000L);
             } else if (av.isDateTime()) {
                 keyMetaInfo.setCreateTime(av.asDateTime().toEpochMilli());
             }
        });

        // KeySpec maps to Cryptographic Algorithm
        Optional<Attribute> algoAttr = response.getAttribute(Tag.Cryptographic_Algorithm);
        algoAttr.ifPresent(attr -> {
            Item av = attr.getAttributeValue();
            String algo = null;
            if (av.isEnumeration()) {
                 int val = av.asEnumeration().getValue();
                 if (val == 3 || val == 0x2D) { // codes reported as AES
                     algo = "AES";
                 } else if (val == 0x1004 || val == 0x1003) { // codes reported as SM4
                     algo = "SM4";
                 } else {
                     algo = av.asEnumeration().getName();
                 }
            } else if (av.isTextString()) {
                algo = av.asTextString();
            }
            
            if (algo != null) {
                if (algo.startsWith("AES")) keyMetaInfo.setKeySpec("AES");
                else if (algo.startsWith("SM4")) keyMetaInfo.setKeySpec("SM4");
                else keyMetaInfo.setKeySpec(algo);
            }
        });

        DescribeKeyResult result = new DescribeKeyResult();
        result.setKeyMetaInfo(keyMetaInfo);

        return result;
    }

    @Override
    public GenerateDataKeyResult generateDataKey(GenerateDataKeyRequest request) throws Exception {
        Integer numberOfBytes = request.getNumberOfBytes();
        if (numberOfBytes == null || numberOfBytes < 1 || numberOfBytes > 1024) {
            throw new IllegalArgumentException("numberOfBytes must be in range [1, 1024]");
        }

        // Generate a random data key of numberOfBytes bytes
        byte[] plaintext = null;
        try {
            plaintext = new byte[numberOfBytes];
            new SecureRandom().nextBytes(plaintext);

            // Encrypt plaintext using KMS key (KEK), pinning ECB and PKCS5
            // onto CryptographicParameters.
            ResponsePayloadEncrypt encryptResult = operator.encrypt(
                    new RequestPayloadEncrypt()
                            .setUniqueIdentifier(request.getKeyId())
                            .set(new CryptographicParameters()
                                    .set(BlockCipherMode.ECB)
                                    .set(PaddingMethod.PKCS5))
                            .setData(plaintext)
                            .setFinalIndicator(true)
            );

            byte[] ciphertext = encryptResult.getData();

            GenerateDataKeyResult result = new GenerateDataKeyResult();
            result.setKeyId(request.getKeyId());
            result.setPlaintext(Base64.getEncoder().encodeToString(plaintext));
            result.setCiphertextBlob(Base64.getEncoder().encodeToString(ciphertext));

            return result;
        } catch (Exception e) {
            if (plaintext != null) {
                Arrays.fill(plaintext, (byte) 0);
            }
            throw e;
        }
    }

    @Override
    public DecryptDataKeyResult decryptDataKey(DecryptDataKeyRequest request) throws Exception {
        if (request.getKeyId() == null || request.getCiphertextBlob() == null) {
            throw new IllegalArgumentException("keyId and ciphertextBlob cannot be null");
        }

        // Decode Base64 ciphertext
        byte[] ciphertext = Base64.getDecoder().decode(request.getCiphertextBlob());

        // Decrypt using KMS key (pin ECB+PKCS5 to mirror generateDataKey)
        ResponsePayloadDecrypt decryptResult = operator.decrypt(
                new RequestPayloadDecrypt()
                        .setUniqueIdentifier(request.getKeyId())
                        .set(new CryptographicParameters()
                                .set(BlockCipherMode.ECB)
                                .set(PaddingMethod.PKCS5))
                        .setData(ciphertext)
                        .setFinalIndicator(true)
        );

        DecryptDataKeyResult result = new DecryptDataKeyResult();
        result.setKeyId(request.getKeyId());
        result.setPlaintext(Base64.getEncoder().encodeToString(decryptResult.getData()));

        return result;
    }

    public ClientConfig getClientConfig() {
        return clientConfig;
    }

    public HttpConfig getHttpConfig() {
        return httpConfig;
    }
}
