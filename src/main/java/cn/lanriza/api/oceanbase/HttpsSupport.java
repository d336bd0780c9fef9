package cn.lanriza.api.oceanbase;

import com.oceanbase.ocp.kms.spi.config.TlsConfig;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Collection;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Helper that builds an {@link SSLContext} from {@link TlsConfig}, keeping TLS
 * configuration plumbing out of {@link CompKmsSpiClient}:
 *
 * <ul>
 *   <li>{@link #buildContext(TlsConfig)} — assemble {@link SSLContext} / {@link TrustManagerFactory};</li>
 *   <li>{@link #newTrustStore()}        — create an empty trust store of the default keystore type;</li>
 *   <li>{@link #loadCaIntoTrustStore(KeyStore, Path)} — import X.509 cert(s) into the trust store.</li>
 * </ul>
 *
 * <p><b>Provider invariants</b>: {@link KeyStore} and {@link TrustManagerFactory}
 * are pinned to explicit providers. The trust store and certificate factory use
 * {@code SUN}, TLS context and trust manager factory use {@code SunJSSE}.
 */
final class HttpsSupport {

    private static final String SUN_PROVIDER = "SUN";
    private static final String SUN_JSSE_PROVIDER = "SunJSSE";
    private static final String DEFAULT_KEYSTORE_TYPE = KeyStore.getDefaultType();

    private HttpsSupport() {
    }

    /**
     * Build an {@link SSLContext} from a {@link TlsConfig}. Returns {@code null}
     * when {@code tlsConfig} is null or {@code enabled=false}.
     *
     * <p>Validation is fail-closed: {@code verifyServerCert=false} ->
     * {@link IllegalArgumentException}. Without {@code caCertPath} the JVM-default
     * trust material is used.
     */
    static SSLContext buildContext(TlsConfig tlsConfig) throws Exception {
        if (tlsConfig == null || !tlsConfig.getEnabled()) {
            // Returning null signals that no TLS context is configured.
            return null;
        }

        // Reject verifyServerCert=false: it would disable TLS server certificate
        // validation and enable MITM attacks on KMS traffic.
        if (!tlsConfig.getVerifyServerCert()) {
            throw new IllegalArgumentException(
                    "TlsConfig.verifyServerCert=false is forbidden: would disable TLS server "
                            + "certificate validation and enable MITM attacks on KMS traffic. "
                            + "Set verifyServerCert=true and provide a valid caCertPath.");
        }

        KeyStore trustStore = null;
        String caPath = tlsConfig.getCaCertPath();
        if (caPath != null && !caPath.isEmpty()) {
            trustStore = newTrustStore();
            loadCaIntoTrustStore(trustStore, Paths.get(caPath));
        }

        // Honor the protocol name from config. When unset, fall back to the
        // generic "TLS" protocol, which negotiates the highest supported version.
        String protocol = tlsConfig.getProtocolsVersion();
        if (protocol == null || protocol.isEmpty()) {
            protocol = "TLS";
        }
        SSLContext ctx = SSLContext.getInstance(protocol, SUN_JSSE_PROVIDER);

        TrustManagerFactory tmf = TrustManagerFactory.getInstance(
                TrustManagerFactory.getDefaultAlgorithm(), SUN_JSSE_PROVIDER);
        tmf.init(trustStore);
        ctx.init(null, tmf.getTrustManagers(), null);
        return ctx;
    }

    /**
     * Build a default-trust TLS {@link SSLContext} for endpoints whose scheme is
     * already encrypted ({@code https://} etc.) when no custom TLS config is
     * provided.
     */
    static SSLContext buildDefaultContext() throws Exception {
        SSLContext ctx = SSLContext.getInstance(
                "TLS", SUN_JSSE_PROVIDER);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(
                TrustManagerFactory.getDefaultAlgorithm(), SUN_JSSE_PROVIDER);
        // Passing null trust material loads the JVM-default trust store
        tmf.init((KeyStore) null);
        ctx.init(null, tmf.getTrustManagers(), null);
        return ctx;
    }

    private static KeyStore newTrustStore() throws Exception {
        KeyStore ts = KeyStore.getInstance(DEFAULT_KEYSTORE_TYPE, SUN_PROVIDER);
        ts.load(null, null);
        return ts;
    }

    private static void loadCaIntoTrustStore(KeyStore trustStore, Path certPath) throws Exception {
        if (!Files.exists(certPath)) {
            throw new IllegalArgumentException("caCertPath not exists: " + certPath.toAbsolutePath());
        }
        CertificateFactory cf = CertificateFactory.getInstance("X.509", SUN_PROVIDER);
        try (InputStream in = Files.newInputStream(certPath)) {
            Collection<? extends Certificate> certs = cf.generateCertificates(in);
            int idx = 0;
            for (Certificate cert : certs) {
                trustStore.setCertificateEntry(
                        "custom-ca-" + idx + "-" + (cert instanceof X509Certificate
                                ? ((X509Certificate) cert).getSubjectX500Principal().getName()
                                : Integer.toString(idx)),
                        cert);
                idx++;
            }
            if (certs.isEmpty()) {
                throw new IllegalArgumentException(
                        "caCertPath contains no X.509 certificates: " + certPath);
            }
        }
    }
}
