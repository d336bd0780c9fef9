/*
 * Collects trust certificates and two separate private keys with their certificate chains, a
 * signing pair and an encryption pair, then builds an SSLContext for the "GMSSL" protocol. Setter
 * overloads accept PEM text, DER bytes, files or streams and all reduce to setTrustDERCerts,
 * setSignPrivateKey or setEncPrivateKey, reading and parsing through the package helpers in TLS.
 * Setters only store fields and return this, so calls chain and a later call replaces an earlier
 * value; nothing is checked until build, which assembles key and trust managers and instantiates
 * the provider by name.
 */
package cn.lanriza.api.utils;

import cn.lanriza.api.net.ConnectionProtocol;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.List;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

public class TLCP {

    /**
     * Named as a string and loaded with Class.forName in build, so this class has no compile-time
     * dependency on the provider.
     */
    private static final String PROVIDER = "cn.lanriza.security.tls.jsse.provider.UnionJsseProvider";
    /**
     * PEM text is converted with US-ASCII, both from strings into bytes and from file or stream
     * bytes into strings.
     */
    private static final Charset ASCII = Charset.forName("US-ASCII");
    // The keys are already open when stored, so the in-memory key store needs no password.
    private static final char[] NO_PASSWORD = new char[0];
    /**
     * Null until a trust setter runs; null makes build use the provider's default trust.
     */
    private Certificate[] trustCerts;
    private Certificate[] signCertChain;
    private PrivateKey signKey;
    private Certificate[] encCertChain;
    private PrivateKey encKey;

    /**
     * A "GMSSL" context that trusts every server certificate.
     */
    public static SSLContext mock() {
        try {
            // IOException from the context factory is rethrown unchecked with the same message.
            return ConnectionProtocol.getGMSSLContext();
        } catch (IOException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    /**
     * A "GMSSL" context with the system's default keys and trust.
     */
    public static SSLContext system() {
        // With no setters called, both manager arrays stay null and the provider's defaults are
        // used.
        return custom().build();
    }

    public static TLCP custom() {
        return new TLCP();
    }

    public TLCP setTrustPEMCerts(String content) {
        // PEM text goes down the DER path as bytes; the BouncyCastle certificate factory parses
        // either form.
        return setTrustDERCerts(content.getBytes(ASCII));
    }

    public TLCP setTrustPEMCerts(File file) {
        return setTrustDERCerts(TLS.read(file));
    }

    public TLCP setTrustPEMCerts(InputStream file) {
        return setTrustDERCerts(TLS.read(file));
    }

    public TLCP setTrustDERCerts(byte[] content) {
        this.trustCerts = certificates(content);
        return this;
    }

    public TLCP setTrustDERCerts(File file) {
        return setTrustDERCerts(TLS.read(file));
    }

    public TLCP setTrustDERCerts(InputStream file) {
        return setTrustDERCerts(TLS.read(file));
    }

    public TLCP setTrustCerts(Certificate... trustCerts) {
        // The array is cloned, so later changes to the caller's array do not alter the stored
        // trust set.
        this.trustCerts = trustCerts.clone();
        return this;
    }

    public TLCP setTrustCerts(List<Certificate> trustPEMCerts) {
        // toArray copies the list, so later changes to the list are not seen here.
        this.trustCerts = trustPEMCerts.toArray(new Certificate[0]);
        return this;
    }

    public TLCP setSignPEMPrivateKey(String key, String certChain, char[] password) {
        // The password only opens the key here; the chain text is parsed into certificates by
        // chain.
        return setSignPrivateKey(TLS.pemKey(key, password), chain(certChain.getBytes(ASCII)), password);
    }

    public TLCP setSignPEMPrivateKey(File key, File certChain, char[] password) {
        return setSignPEMPrivateKey(new String(TLS.read(key), ASCII), new String(TLS.read(certChain), ASCII), password);
    }

    public TLCP setSignPEMPrivateKey(InputStream key, InputStream certChain, char[] password) {
        return setSignPEMPrivateKey(new String(TLS.read(key), ASCII), new String(TLS.read(certChain), ASCII), password);
    }

    public TLCP setSignDERPrivateKey(byte[] key, byte[] certChain, char[] password) {
        return setSignPrivateKey(TLS.derKey(key, password), chain(certChain), password);
    }

    public TLCP setSignDERPrivateKey(File key, File certChain, char[] password) {
        return setSignDERPrivateKey(TLS.read(key), TLS.read(certChain), password);
    }

    public TLCP setSignDERPrivateKey(InputStream key, InputStream certChain, char[] password) {
        return setSignDERPrivateKey(TLS.read(key), TLS.read(certChain), password);
    }

    /**
     * Also the point where the PEM and DER overloads end; a second call replaces the previous
     * signing key and chain.
     */
    public TLCP setSignPrivateKey(PrivateKey key, List<Certificate> certChain, char[] password) {
        this.signKey = key;
        this.signCertChain = certChain.toArray(new Certificate[0]);
        return this;
    }

    public TLCP setEncPEMPrivateKey(String key, String certChain, char[] password) {
        return setEncPrivateKey(TLS.pemKey(key, password), chain(certChain.getBytes(ASCII)), password);
    }

    public TLCP setEncPEMPrivateKey(File key, File certChain, char[] password) {
        return setEncPEMPrivateKey(new String(TLS.read(key), ASCII), new String(TLS.read(certChain), ASCII), password);
    }

    public TLCP setEncPEMPrivateKey(InputStream key, InputStream certChain, char[] password) {
        return setEncPEMPrivateKey(new String(TLS.read(key), ASCII), new String(TLS.read(certChain), ASCII), password);
    }

    public TLCP setEncDERPrivateKey(byte[] key, byte[] certChain, char[] password) {
        return setEncPrivateKey(TLS.derKey(key, password), chain(certChain), password);
    }

    public TLCP setEncDERPrivateKey(File key, File certChain, char[] password) {
        return setEncDERPrivateKey(TLS.read(key), TLS.read(certChain), password);
    }

    public TLCP setEncDERPrivateKey(InputStream key, InputStream certChain, char[] password) {
        return setEncDERPrivateKey(TLS.read(key), TLS.read(certChain), password);
    }

    /**
     * Mirrors setSignPrivateKey for the encryption pair; both pairs may be set at once and each
     * lands under its own alias in build.
     */
    public TLCP setEncPrivateKey(PrivateKey key, List<Certificate> certChain, char[] password) {
        this.encKey = key;
        this.encCertChain = certChain.toArray(new Certificate[0]);
        return this;
    }

    /**
     * A "GMSSL" context from the GM TLS provider, loaded by name as net/tls/GMTLSProvider does. Key
     * managers only when a key is set, trust managers only when trust certificates are set; the
     * defaults serve otherwise.
     */
    public SSLContext build() {
        try {
            KeyManager[] keyManagers = null;
            // A key store is made only when at least one key is present; otherwise keyManagers
            // stays null.
            if (signKey != null || encKey != null) {
                KeyStore store = KeyStore.getInstance(KeyStore.getDefaultType());
                // Loading with null initializes an empty in-memory store; setKeyEntry fails on a
                // store that was never loaded.
                store.load(null, null);
                if (signKey != null) {
                    // The stored chain must be non-empty for a private key entry, so a key set
                    // with an empty chain fails here with a GeneralSecurityException.
                    store.setKeyEntry("sign", signKey, NO_PASSWORD, signCertChain);
                }
                if (encKey != null) {
                    store.setKeyEntry("enc", encKey, NO_PASSWORD, encCertChain);
                }
                KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                // The factory opens entries with the same empty password they were stored with; a
                // mismatch would stop the keys from being recovered.
                factory.init(store, NO_PASSWORD);
                keyManagers = factory.getKeyManagers();
            }
            // Null here means no trust certificates were set, and init then falls back to the
            // provider's default trust.
            TrustManager[] trustManagers = TLS.trustManagers(trustCerts);
            SSLContext context;
            try {
                // Catching Throwable turns a missing class, a failed instantiation or an
                // unsupported protocol into one IllegalStateException.
                context = SSLContext.getInstance("GMSSL", (Provider) Class.forName(PROVIDER).newInstance());
            } catch (Throwable e) {
                throw new IllegalStateException("Can not load class " + PROVIDER
                        + ", Please confirm whether the dependency security-tls exists", e);
            }
            // A null SecureRandom lets the context use its default source of randomness.
            context.init(keyManagers, trustManagers, null);
            return context;
        } catch (GeneralSecurityException | IOException e) {
            throw new IllegalStateException("Build the TLCP context failed", e);
        }
    }

    private static List<Certificate> chain(byte[] content) {
        // Returns a fixed-size list view over the parsed array.
        return java.util.Arrays.asList(certificates(content));
    }

    /**
     * Certificates and keys are read with BouncyCastle, which knows SM2; DER and PEM alike.
     */
    private static Certificate[] certificates(byte[] content) {
        try {
            // Uses the shared BouncyCastle instance from TLS; any parse failure becomes an
            // unchecked IllegalArgumentException.
            return CertificateFactory.getInstance("X.509", TLS.BC).generateCertificates(new ByteArrayInputStream(content))
                    .toArray(new Certificate[0]);
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException("Read the certificates failed", e);
        }
    }
}
