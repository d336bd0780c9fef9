/*
 * Checks UnionKMSClient against a KMIPStandIn server that is started once for the class and closed
 * after all tests. Each test builds its own client and closes it with try-with-resources. Keys are
 * made through create operators and then read back with the KMIP get operation, so each assertion
 * checks the key length in bytes as the server holds it. The tests cover plain TCP, a rejected
 * password, and TLS with an explicitly trusted certificate.
 */
package cn.lanriza.api.kms;

import cn.lanriza.api.kmip.KMIPException;
import cn.lanriza.api.kmip.enumeration.CryptographicUsageMask;
import cn.lanriza.api.kmip.message.RequestPayloadGet;
import cn.lanriza.api.kmip.object.material.ByteStringKeyMaterial;
import cn.lanriza.api.kms.operator.CreateOperator;
import cn.lanriza.api.kms.service.SymmetricKeyService;
import cn.lanriza.api.net.Client;
import cn.lanriza.api.net.ConnectionProperties;
import cn.lanriza.api.stubs.KMIPStandIn;
import cn.lanriza.api.utils.TLS;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import java.io.IOException;

import static cn.lanriza.api.kmip.enumeration.CryptographicUsageMask.Decrypt;
import static cn.lanriza.api.kmip.enumeration.CryptographicUsageMask.Encrypt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

/**
 * Each test in the class fails if it runs longer than 30 seconds.
 */
@Timeout(30)
class UnionKMSClientTest {
    /**
     * Shared by every test, which reads its TCP port, TLS port and certificate.
     */
    private static KMIPStandIn server;

    @BeforeAll
    static void start() throws Exception {
        server = new KMIPStandIn("user", "secret");
    }

    @AfterAll
    static void stop() throws IOException {
        server.close();
    }

    /**
     * The username is always "user", so only the password decides whether the server accepts the
     * client.
     */
    private static UnionKMSClient client(String address, String password) {
        return UnionKMSClient.builder().address(address).credential("user", password).build();
    }

    /**
     * The new key's length on the server, read back as its raw key material.
     */
    private static int keyBytes(UnionKMSClient client, String id) {
        // Opens a fresh KMIP operator on the same client; the cast fails with ClassCastException
        // if the key material is not raw bytes.
        ByteStringKeyMaterial material = (ByteStringKeyMaterial) client.createKMIPOperator()
                .get(new RequestPayloadGet().setUniqueIdentifier(id))
                .getSymmetricKey().getKeyBlock().getKeyValue().getKeyMaterial();
        // The byte count is the key size in bits divided by eight, so a 256-bit AES key gives 32.
        return material.asByteString().length;
    }

    @Test
    void createsSymmetricKeysOverTcp() throws IOException {
        try (UnionKMSClient client = client("127.0.0.1:" + server.tcpPort(), "secret")) {
            CreateOperator create = client.create();
            // AES at 256 bits gives 256 / 8 = 32 bytes.
            assertEquals(32, keyBytes(client, create.AES(256, Encrypt, Decrypt).retrieve().uniqueIdentifier()));
            // a second request from the same operator carries only its own batch item
            assertEquals(16, keyBytes(client, create.SM4(Encrypt).retrieve().uniqueIdentifier()));
            // DES at 64 bits gives 8 bytes, and DESede at 192 bits gives 24.
            assertEquals(8, keyBytes(client, client.create().DES(64, Encrypt).retrieve().uniqueIdentifier()));
            assertEquals(24, keyBytes(client, client.create().DESede(192, Encrypt, Decrypt).retrieve().uniqueIdentifier()));
        }
    }

    @Test
    void wrongPasswordFails() throws IOException {
        try (UnionKMSClient client = client("127.0.0.1:" + server.tcpPort(), "wrong")) {
            // The server refuses the credential, and the refusal surfaces from retrieve as a
            // KMIPException; the usage mask has no bearing on the outcome.
            assertThrows(KMIPException.class, () -> client.create().SM4(CryptographicUsageMask.Export).retrieve());
        }
    }

    @Test
    void worksOverTls() throws IOException {
        // The stand-in's certificate is self-signed, so the client is given it to trust.
        Client tls = Client.newBuilder().addresses("tls://127.0.0.1:" + server.tlsPort()).properties(ConnectionProperties.of()
                .tls(TLS.custom().setTrustCerts(server.certificate()).build())).build();
        // The constructor that takes a ready Client is used so that the TLS settings on that
        // Client carry over.
        try (UnionKMSClient client = new UnionKMSClient(tls, "user", "secret")) {
            assertEquals(32, keyBytes(client, client.create().AES(256, Encrypt).retrieve().uniqueIdentifier()));
            // The service path must yield the same 16-byte SM4 key as the create operator path.
            assertEquals(16, keyBytes(client, new SymmetricKeyService(client).createSM4Key()));
        }
    }
}
