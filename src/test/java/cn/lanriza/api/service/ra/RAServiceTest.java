/*
 * Tests certificate issuing and state changes over HTTP against an RA stub attached to an HTTP
 * stub that expects the same access key pair the client uses. Each test makes fresh SM2 key pairs
 * and sends a PKCS#10 request built from them. It then decodes the returned Base64 certificate to
 * read its key and serial number. The serial, in uppercase hex, is passed to freeze, unfreeze and
 * revoke, whose boolean results show whether the service accepted the change.
 */
package cn.lanriza.api.service.ra;

import cn.lanriza.api.stubs.HttpServiceStub;
import cn.lanriza.api.stubs.UasRaServiceStub;
import cn.lanriza.api.v4.ServiceClient;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequestBuilder;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import java.io.ByteArrayInputStream;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.ECGenParameterSpec;
import java.util.Base64;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

@Timeout(30)
class RAServiceTest {
    static HttpServiceStub http;
    static ServiceClient client;

    @BeforeAll
    static void start() throws Exception {
        http = new HttpServiceStub("ak", "sk-ra");
        // Constructed only for its effect on the HTTP stub; the instance itself is not kept.
        new UasRaServiceStub(http);
        client = ServiceClient.create().serviceAddresses(http.address()).authWithAKSK("ak", "sk-ra").build();
    }

    @AfterAll
    static void stop() throws Exception {
        client.close();
        http.close();
    }

    static KeyPair keyPair() throws Exception {
        // An EC key on the sm2p256v1 curve from Bouncy Castle, as the SM3withSM2 signer in p10
        // needs.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC", new BouncyCastleProvider());
        generator.initialize(new ECGenParameterSpec("sm2p256v1"));
        return generator.generateKeyPair();
    }

    /**
     * Returns the DER-encoded PKCS#10 request in Base64, with subject CN=carol and signed by the
     * pair's own private key.
     */
    static String p10(KeyPair keys) throws Exception {
        return Base64.getEncoder().encodeToString(new JcaPKCS10CertificationRequestBuilder(new X500Name("CN=carol"), keys.getPublic())
                .build(new JcaContentSignerBuilder("SM3withSM2").setProvider(new BouncyCastleProvider()).build(keys.getPrivate()))
                .getEncoded());
    }

    static X509Certificate certificate(String base64) throws Exception {
        return (X509Certificate) CertificateFactory.getInstance("X.509", new BouncyCastleProvider())
                .generateCertificate(new ByteArrayInputStream(Base64.getDecoder().decode(base64)));
    }

    /**
     * Uppercase hex of the serial number, the form passed to R003; BigInteger.toString keeps no
     * leading zeros.
     */
    static String serial(X509Certificate certificate) {
        return certificate.getSerialNumber().toString(16).toUpperCase();
    }

    @Test
    void signAndChangeCertificateState() throws Exception {
        KeyPair keys = keyPair();
        X509Certificate issued = certificate(R009.sign(client, p10(keys), "T1"));
        // The issued certificate must carry exactly the public key from the request.
        assertArrayEquals(keys.getPublic().getEncoded(), issued.getPublicKey().getEncoded());
        String serial = serial(issued);

        assertTrue(R003.freeze(client, serial));
        assertTrue(R003.unfreeze(client, serial));
        assertTrue(R003.revoke(client, serial));
        // For a serial the service never issued, each operation returns false rather than
        // throwing.
        assertFalse(R003.freeze(client, "ABCDEF0123"));
        assertFalse(R003.unfreeze(client, "ABCDEF0123"));
        assertFalse(R003.revoke(client, "ABCDEF0123"));
    }

    @Test
    void resignRevokesFirst() throws Exception {
        KeyPair first = keyPair();
        String serial = serial(certificate(R009.sign(client, p10(first), "T1")));
        KeyPair second = keyPair();

        // Resigning replaces the old certificate with one for the second key pair.
        X509Certificate reissued = certificate(R009.resign(client, serial, p10(second), "T1"));
        assertArrayEquals(second.getPublic().getEncoded(), reissued.getPublicKey().getEncoded());
        // Revoking the old serial now returns false, which shows resign had already revoked it.
        assertFalse(R003.revoke(client, serial));
        // A second resign of the already revoked serial is refused with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> R009.resign(client, serial, p10(second), "T1"));
    }
}
