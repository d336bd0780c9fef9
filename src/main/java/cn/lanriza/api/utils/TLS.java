/*
 * Builds SSLContext instances for the standard "TLS" protocol: one that accepts any certificate,
 * the JVM default, or a custom one from a single private key with its chain plus a set of trust
 * certificates. The setters normalize PEM text, DER bytes, files and streams into Certificate
 * arrays and a PrivateKey held in fields, and build turns those fields into key and trust
 * managers. The package-level helpers read, pemKey, derKey, trustManagers and BC are also used by
 * TLCP, so changing them affects both builders.
 */
package cn.lanriza.api.utils;

import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openssl.PEMEncryptedKeyPair;
import org.bouncycastle.openssl.PEMKeyPair;
import org.bouncycastle.openssl.PEMParser;
import org.bouncycastle.openssl.jcajce.JcaPEMKeyConverter;
import org.bouncycastle.openssl.jcajce.JceOpenSSLPKCS8DecryptorProviderBuilder;
import org.bouncycastle.openssl.jcajce.JcePEMDecryptorProviderBuilder;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.pkcs.PKCS8EncryptedPrivateKeyInfo;
import org.bouncycastle.pkcs.PKCSException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.List;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class TLS {

    private static final Charset ASCII = Charset.forName("US-ASCII");
    /**
     * One provider instance, passed directly to each factory call and shared with TLCP through
     * package access.
     */
    static final Provider BC = new BouncyCastleProvider();
    private Certificate[] trustCerts;
    private Certificate[] certChain;
    private PrivateKey key;
    /**
     * Protects the key inside the in-memory store and opens it again in the key manager factory;
     * set together with the key.
     */
    private char[] password;

    /**
     * A context that trusts every server certificate.
     */
    public static SSLContext mock() {
        try {
            // Trust managers that check nothing; null key managers mean no client certificate is
            // offered.
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, new TrustManager[]{new X509TrustManager() {
                @Override
                public void checkClientTrusted(X509Certificate[] chain, String authType) {
                }

                @Override
                public void checkServerTrusted(X509Certificate[] chain, String authType) {
                }

                @Override
                public X509Certificate[] getAcceptedIssuers() {
                    return new X509Certificate[0];
                }
            }}, null);
            return context;
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("Create the mock TLS context failed", e);
        }
    }

    public static SSLContext system() {
        try {
            // Returns the JVM-wide default context; NoSuchAlgorithmException is rethrown
            // unchecked.
            return SSLContext.getDefault();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("Get the system TLS context failed", e);
        }
    }

    public static TLS custom() {
        return new TLS();
    }

    public TLS setTrustPEMCerts(String content) {
        // PEM text is encoded as ASCII bytes and parsed by the same factory as DER input.
        return setTrustDERCerts(content.getBytes(ASCII));
    }

    public TLS setTrustPEMCerts(File file) {
        return setTrustDERCerts(read(file));
    }

    public TLS setTrustPEMCerts(InputStream file) {
        return setTrustDERCerts(read(file));
    }

    /**
     * The JDK certificate factory reads DER and PEM alike, one or several certificates.
     */
    public TLS setTrustDERCerts(byte[] content) {
        this.trustCerts = certificates(content);
        return this;
    }

    public TLS setTrustDERCerts(File file) {
        return setTrustDERCerts(read(file));
    }

    public TLS setTrustDERCerts(InputStream file) {
        return setTrustDERCerts(read(file));
    }

    public TLS setTrustCerts(Certificate... trustCerts) {
        // Cloning keeps the stored trust set independent of the caller's array.
        this.trustCerts = trustCerts.clone();
        return this;
    }

    public TLS setTrustCerts(List<Certificate> trustPEMCerts) {
        this.trustCerts = trustPEMCerts.toArray(new Certificate[0]);
        return this;
    }

    /**
     * The key may be PKCS#8 (plain or encrypted) or a traditional OpenSSL key; the password opens an
     * encrypted key and may be null otherwise.
     */
    public TLS setPEMPrivateKey(String key, String certChain, char[] password) {
        // The chain text is encoded as ASCII and parsed through the private byte-array overload of
        // setPrivateKey.
        return setPrivateKey(pemKey(key, password), certChain.getBytes(ASCII), password);
    }

    public TLS setPEMPrivateKey(File key, File certChain, char[] password) {
        // File and stream contents are decoded as ASCII text and then follow the String overload.
        return setPEMPrivateKey(new String(read(key), ASCII), new String(read(certChain), ASCII), password);
    }

    public TLS setPEMPrivateKey(InputStream key, InputStream certChain, char[] password) {
        return setPEMPrivateKey(new String(read(key), ASCII), new String(read(certChain), ASCII), password);
    }

    /**
     * The key is DER PKCS#8, encrypted when a password is given.
     */
    public TLS setDERPrivateKey(byte[] key, byte[] certChain, char[] password) {
        // The chain bytes may be DER or PEM, since the JDK factory reads both.
        return setPrivateKey(derKey(key, password), certChain, password);
    }

    public TLS setDERPrivateKey(File key, File certChain, char[] password) {
        return setDERPrivateKey(read(key), read(certChain), password);
    }

    public TLS setDERPrivateKey(InputStream key, InputStream certChain, char[] password) {
        return setDERPrivateKey(read(key), read(certChain), password);
    }

    public TLS setPrivateKey(PrivateKey key, List<Certificate> certChain, char[] password) {
        this.key = key;
        // The list is copied into a new array, so later list changes are not seen.
        this.certChain = certChain.toArray(new Certificate[0]);
        // Null becomes an empty array so store.setKeyEntry and factory.init in build receive the
        // same non-null value; cloning keeps the stored password apart from the caller's array.
        this.password = password == null ? new char[0] : password.clone();
        return this;
    }

    /**
     * Key managers only when a key is set, trust managers only when trust certificates are set;
     * the JDK defaults serve otherwise.
     */
    public SSLContext build() {
        try {
            KeyManager[] keyManagers = null;
            // Only a set key creates a key store; otherwise key managers stay null and the context
            // offers no client certificate.
            if (key != null) {
                KeyStore store = KeyStore.getInstance(KeyStore.getDefaultType());
                // Loading with null creates an empty in-memory store, required before any entry is
                // added.
                store.load(null, null);
                // A private key entry needs a non-empty chain, so a key set with no certificates
                // fails here.
                store.setKeyEntry("key", key, password, certChain);
                KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                // Must receive the same password as setKeyEntry, otherwise the factory cannot
                // recover the key.
                factory.init(store, password);
                keyManagers = factory.getKeyManagers();
            }
            TrustManager[] trustManagers = trustManagers(trustCerts);
            // The context is created fresh on each build, so one builder can produce several
            // independent contexts.
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(keyManagers, trustManagers, null);
            return context;
        } catch (GeneralSecurityException | IOException e) {
            throw new IllegalStateException("Build the TLS context failed", e);
        }
    }

    /**
     * Trust managers over the given certificates, or null (the JDK defaults) when none are set.
     */
    static TrustManager[] trustManagers(Certificate[] trustCerts) throws GeneralSecurityException, IOException {
        // A null array means no trust setter ran; an empty array still yields a store, with no
        // entries.
        if (trustCerts == null) {
            return null;
        }
        KeyStore store = KeyStore.getInstance(KeyStore.getDefaultType());
        store.load(null, null);
        for (int i = 0; i < trustCerts.length; i++) {
            // Each certificate gets its own alias, "trust-0", "trust-1" and so on, so none
            // overwrites another.
            store.setCertificateEntry("trust-" + i, trustCerts[i]);
        }
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init(store);
        // The trust managers trust exactly the certificates placed in this store, not the JVM
        // default set.
        return factory.getTrustManagers();
    }

    private TLS setPrivateKey(PrivateKey key, byte[] certChain, char[] password) {
        // Parses DER or PEM chain bytes, then delegates to the public List overload, which stores
        // everything.
        return setPrivateKey(key, java.util.Arrays.asList(certificates(certChain)), password);
    }

    /**
     * PKCS#8 (plain or encrypted) or a traditional OpenSSL key; the password may be null for a plain key.
     * BouncyCastle both opens and converts the key, so encrypted forms and SM2 keys read alike.
     */
    static PrivateKey pemKey(String key, char[] password) {
        try {
            // Only the first PEM object is read; empty text yields null, which fails the check
            // below.
            Object object = new PEMParser(new StringReader(key)).readObject();
            // The checks run in sequence rather than as alternatives: decrypting a traditional
            // encrypted key gives a PEMKeyPair, which the third check then converts.
            if (object instanceof PEMEncryptedKeyPair) {
                object = ((PEMEncryptedKeyPair) object).decryptKeyPair(
                        new JcePEMDecryptorProviderBuilder().setProvider(BC).build(password));
            }
            // Encrypted PKCS#8 decrypts straight to a PrivateKeyInfo, skipping the key-pair step.
            if (object instanceof PKCS8EncryptedPrivateKeyInfo) {
                object = ((PKCS8EncryptedPrivateKeyInfo) object).decryptPrivateKeyInfo(
                        new JceOpenSSLPKCS8DecryptorProviderBuilder().setProvider(BC).build(password));
            }
            if (object instanceof PEMKeyPair) {
                object = ((PEMKeyPair) object).getPrivateKeyInfo();
            }
            // Anything else, such as a certificate or a public key, is rejected here.
            if (!(object instanceof PrivateKeyInfo)) {
                throw new IllegalArgumentException("No private key found in the PEM content");
            }
            // The converter builds the PrivateKey through BouncyCastle, which picks the key type
            // from the algorithm inside the info.
            return new JcaPEMKeyConverter().setProvider(BC).getPrivateKey((PrivateKeyInfo) object);
        } catch (IOException | OperatorCreationException | PKCSException e) {
            throw new IllegalArgumentException("Read the PEM private key failed", e);
        }
    }

    /**
     * DER PKCS#8, encrypted when a password is given.
     */
    static PrivateKey derKey(byte[] key, char[] password) {
        try {
            // A null password selects plain PKCS#8; any password, even an empty one, treats the
            // bytes as encrypted PKCS#8.
            PrivateKeyInfo info = password == null ? PrivateKeyInfo.getInstance(key)
                    : new PKCS8EncryptedPrivateKeyInfo(key).decryptPrivateKeyInfo(
                    new JceOpenSSLPKCS8DecryptorProviderBuilder().setProvider(BC).build(password));
            return new JcaPEMKeyConverter().setProvider(BC).getPrivateKey(info);
        } catch (IOException | IllegalArgumentException | OperatorCreationException | PKCSException e) {
            throw new IllegalArgumentException("Read the DER private key failed", e);
        }
    }

    private static Certificate[] certificates(byte[] content) {
        try {
            // Uses the JDK default X.509 factory, unlike TLCP, which names the BouncyCastle
            // provider.
            return CertificateFactory.getInstance("X.509").generateCertificates(new ByteArrayInputStream(content))
                    .toArray(new Certificate[0]);
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException("Read the certificates failed", e);
        }
    }

    static byte[] read(File file) {
        // try-with-resources closes the file stream even when reading fails.
        try (InputStream stream = new FileInputStream(file)) {
            return read(stream);
        } catch (IOException e) {
            throw new IllegalArgumentException("Read " + file + " failed", e);
        }
    }

    /**
     * Reads the stream to its end in 4096-byte chunks but leaves closing it to the caller.
     */
    static byte[] read(InputStream stream) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            // read returns -1 only at end of stream; a zero-length read just loops again.
            while ((len = stream.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalArgumentException("Read the stream failed", e);
        }
    }
}
