/*
 * Loads the KMS plug-in by class name, initialises it with an endpoint, an access key and TLS
 * settings, and drives it only through the KmsSpiClient interface against a KMIPStandIn served
 * over TLS. One server and one trusted client are created before all tests and shared by them, so
 * keys pile up on that server across tests. Keys are made directly through the plug-in's
 * KMIPOperator rather than the SPI. Each test first creates the key it needs, then exercises
 * describe, data-key generation and decryption, or the init checks on endpoints, credentials and
 * CA trust.
 */
package cn.lanriza.api.oceanbase;

import cn.lanriza.api.kmip.KMIPOperator;
import cn.lanriza.api.kmip.enumeration.CryptographicAlgorithm;
import cn.lanriza.api.kmip.enumeration.ObjectType;
import cn.lanriza.api.kmip.message.RequestPayloadActive;
import cn.lanriza.api.kmip.message.RequestPayloadCreate;
import cn.lanriza.api.kmip.object.attribute.TemplateAttributes;
import cn.lanriza.api.stubs.KMIPStandIn;

import com.oceanbase.ocp.kms.spi.client.KmsSpiClient;
import com.oceanbase.ocp.kms.spi.common.KeyMetaInfo;
import com.oceanbase.ocp.kms.spi.config.ClientConfig;
import com.oceanbase.ocp.kms.spi.config.HttpConfig;
import com.oceanbase.ocp.kms.spi.config.TlsConfig;
import com.oceanbase.ocp.kms.spi.request.DecryptDataKeyRequest;
import com.oceanbase.ocp.kms.spi.request.DescribeKeyRequest;
import com.oceanbase.ocp.kms.spi.request.GenerateDataKeyRequest;
import com.oceanbase.ocp.kms.spi.result.GenerateDataKeyResult;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.Base64;

import javax.net.ssl.SSLHandshakeException;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The plug-in created by name and driven through the SPI, as the OCP host does, against the KMIP
 * stand-in over TLS.
 */
@Timeout(30)
class CompKmsSpiClientTest {
    /**
     * Shared by every test; it is started once and closed only in stop, so no test may close it.
     */
    private static KMIPStandIn server;
    /**
     * Initialised with the server's CA, so calls through it succeed; the key helper also casts it
     * to reach the operator.
     */
    private static KmsSpiClient client;

    @BeforeAll
    static void start() throws Exception {
        // The pair given here matches the access key id and secret that plugIn sends, which always
        // includes the secret "sk".
        server = new KMIPStandIn("ak", "sk");
        client = plugIn("tls://127.0.0.1:" + server.tlsPort(), "ak", trusted());
    }

    @AfterAll
    static void stop() throws IOException {
        server.close();
    }

    /**
     * Creates the plug-in the way a host does: the class is looked up by name, checked to
     * implement KmsSpiClient and built with its no-argument constructor, then init receives the
     * ClientConfig and HttpConfig. Endpoint and access key checks happen inside this helper, which
     * is why the refusal tests expect the exception from plugIn itself rather than from a later
     * call.
     */
    private static KmsSpiClient plugIn(String endpoint, String accessKeyId, HttpConfig httpConfig) throws Exception {
        KmsSpiClient plugIn = Class.forName("cn.lanriza.api.oceanbase.CompKmsSpiClient")
                .asSubclass(KmsSpiClient.class).getDeclaredConstructor().newInstance();
        ClientConfig config = new ClientConfig();
        config.setEndpoint(endpoint);
        config.setAccessKeyId(accessKeyId);
        config.setAccessKeySecret("sk");
        plugIn.init(config, httpConfig);
        return plugIn;
    }

    /**
     * Builds a fresh HttpConfig on each call, so a test may change its CA path without affecting
     * the others: TLS is on, and the server certificate is checked against the server's own CA
     * file, with a request timeout of 5000.
     */
    private static HttpConfig trusted() {
        TlsConfig tls = new TlsConfig();
        tls.setEnabled(true);
        tls.setVerifyServerCert(true);
        tls.setCaCertPath(server.caFile().toString());
        HttpConfig http = new HttpConfig();
        http.setTlsConfig(tls);
        http.setRequestTimeout(5000);
        return http;
    }

    /**
     * Creates a symmetric key of the given algorithm and length through the plug-in's KMIP
     * operator and returns its unique identifier. Activating it is what makes describe report
     * Enabled; a key left unactivated reports Disabled.
     */
    private static String key(CryptographicAlgorithm algorithm, int length, boolean active) {
        KMIPOperator operator = ((CompKmsSpiClient) client).getOperator();
        String id = operator.create(new RequestPayloadCreate().set(ObjectType.Symmetric_Key)
                .set(new TemplateAttributes().set(algorithm).setCryptographicLength(length))).getUniqueIdentifier();
        if (active) {
            operator.activate(new RequestPayloadActive().setUniqueIdentifier(id));
        }
        return id;
    }

    private static KeyMetaInfo describe(String keyId) throws Exception {
        DescribeKeyRequest request = new DescribeKeyRequest();
        request.setKeyId(keyId);
        return client.describeKey(request).getKeyMetaInfo();
    }

    @Test
    void initTrustsTheGivenCaAndRefusesPlainEndpointsAndMissingKeys() throws Exception {
        String id = key(CryptographicAlgorithm.SM4_GM, 128, true);
        assertEquals("Enabled", describe(id).getKeyState());

        DescribeKeyRequest request = new DescribeKeyRequest();
        request.setKeyId(id);
        // An empty HttpConfig supplies no CA, so the server's certificate cannot be verified; init
        // still succeeds, and the failure appears only on the first call.
        KmsSpiClient defaultTrust = plugIn("tls://127.0.0.1:" + server.tlsPort(), "ak", new HttpConfig());
        Exception refused = assertThrows(Exception.class, () -> defaultTrust.describeKey(request));
        Throwable cause = refused;
        // The handshake error may be wrapped in any number of layers, so the cause chain is walked
        // until an SSLHandshakeException turns up or the chain ends at null; if none is found, the
        // outer exception's text is shown.
        while (cause != null && !(cause instanceof SSLHandshakeException)) {
            cause = cause.getCause();
        }
        assertTrue(cause instanceof SSLHandshakeException, refused.toString());

        assertThrows(IllegalArgumentException.class, () -> plugIn("127.0.0.1:" + server.tcpPort(), "ak", new HttpConfig()));
        // A null access key id is refused during init, even with otherwise valid TLS settings.
        assertThrows(IllegalArgumentException.class, () -> plugIn("tls://127.0.0.1:" + server.tlsPort(), null, trusted()));
    }

    @Test
    void dataKeysOfSm4AndAesKeysDecryptBack() throws Exception {
        // Runs the same round trip for a 128-bit SM4 key and a 256-bit AES key, both activated.
        for (String keyId : new String[]{key(CryptographicAlgorithm.SM4_GM, 128, true), key(CryptographicAlgorithm.AES, 256, true)}) {
            GenerateDataKeyRequest generate = new GenerateDataKeyRequest();
            generate.setKeyId(keyId);
            generate.setNumberOfBytes(1024);
            GenerateDataKeyResult dataKey = client.generateDataKey(generate);
            // The plaintext comes back Base64-encoded, and decoding it must give exactly the
            // requested number of bytes.
            assertEquals(1024, Base64.getDecoder().decode(dataKey.getPlaintext()).length);

            DecryptDataKeyRequest decrypt = new DecryptDataKeyRequest();
            decrypt.setKeyId(keyId);
            decrypt.setCiphertextBlob(dataKey.getCiphertextBlob());
            // Decrypting the returned ciphertext blob with the same key id must reproduce the
            // Base64 plaintext string exactly.
            assertEquals(dataKey.getPlaintext(), client.decryptDataKey(decrypt).getPlaintext());

            // Reuses the request with sizes on either side of 1024. Zero and 1025 must both fail
            // with IllegalArgumentException, so 1024 is the largest size shown to be accepted.
            for (int size : new int[]{0, 1025}) {
                generate.setNumberOfBytes(size);
                assertThrows(IllegalArgumentException.class, () -> client.generateDataKey(generate));
            }
        }
    }

    @Test
    void describeKeyReportsStateCreationTimeAndSpec() throws Exception {
        // Truncates to the whole second because the reported creation time may carry no
        // milliseconds. For example, 12345 ms becomes 12000, so a key created within that same
        // second still counts as not earlier than before.
        long before = System.currentTimeMillis() / 1000 * 1000;
        KeyMetaInfo sm4 = describe(key(CryptographicAlgorithm.SM4_GM, 128, true));
        KeyMetaInfo aes = describe(key(CryptographicAlgorithm.AES, 128, false));
        // Left untruncated so the upper bound can never fall below the creation time.
        long after = System.currentTimeMillis();

        assertEquals("Enabled", sm4.getKeyState());
        assertEquals("SM4", sm4.getKeySpec());
        assertTrue(sm4.getCreateTime() >= before && sm4.getCreateTime() <= after, String.valueOf(sm4.getCreateTime()));
        // The AES key was never activated, which shows up as Disabled.
        assertEquals("Disabled", aes.getKeyState());
        assertEquals("AES", aes.getKeySpec());
    }

    @Test
    void aCaBundleWithTwoCasOfOneNameTrustsBoth(@TempDir Path dir) throws Exception {
        // A second server instance, used only for its CA file; it is closed in finally whatever
        // the outcome.
        KMIPStandIn renewed = new KMIPStandIn("ak", "sk");
        try {
            Path bundle = dir.resolve("bundle.pem");
            // The shared server's CA goes first and the second CA is appended after it. Success
            // below therefore shows the earlier certificate is still trusted after the later one
            // has been read.
            Files.write(bundle, Files.readAllBytes(server.caFile()));
            Files.write(bundle, Files.readAllBytes(renewed.caFile()), StandardOpenOption.APPEND);
            HttpConfig http = trusted();
            http.getTlsConfig().setCaCertPath(bundle.toString());
            DescribeKeyRequest request = new DescribeKeyRequest();
            request.setKeyId(key(CryptographicAlgorithm.SM4_GM, 128, true));
            assertEquals("Enabled", plugIn("tls://127.0.0.1:" + server.tlsPort(), "ak", http).describeKey(request).getKeyMetaInfo().getKeyState());
        } finally {
            renewed.close();
        }
    }
}
