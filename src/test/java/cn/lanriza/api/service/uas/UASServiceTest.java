/*
 * Tests the UAS client against an HTTP stub holding a certificate named alice, and the chunked
 * U02F encryption over a TCP client against stubs of its own. Signing, verifying, envelope and
 * digest calls are checked against the service and, where possible, locally with Bouncy Castle
 * using alice's public key. All HTTP tests share one client and one API object, built once from
 * the stub's address and access key pair. Each U02F test opens and closes its own TCP client and
 * stub.
 */
package cn.lanriza.api.service.uas;

import cn.lanriza.api.net.Client;
import cn.lanriza.api.net.ConnectionProperties;
import cn.lanriza.api.net.message.ResponseException;
import cn.lanriza.api.stubs.HttpServiceStub;
import cn.lanriza.api.stubs.U02FServiceStub;
import cn.lanriza.api.stubs.UasRaServiceStub;
import cn.lanriza.api.utils.Hex;
import cn.lanriza.api.utils.SM3;
import cn.lanriza.api.v4.HttpResponseException;
import cn.lanriza.api.v4.ServiceClient;

import org.bouncycastle.jcajce.provider.asymmetric.ec.BCECPublicKey;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import java.io.ByteArrayInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Base64;
import java.util.Random;
import java.util.concurrent.TimeUnit;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

@Timeout(30)
class UASServiceTest {
    static HttpServiceStub http;
    static UasRaServiceStub stub;
    static ServiceClient client;
    static UASApi api;
    static X509Certificate alice;
    static byte[] pk;

    @BeforeAll
    static void start() throws Exception {
        http = new HttpServiceStub("ak", "sk-uas");
        stub = new UasRaServiceStub(http, "alice");
        client = ServiceClient.create().serviceAddresses(http.address()).authWithAKSK("ak", "sk-uas").build();
        api = new UASApi(client);
        alice = stub.certificate("alice");
        // The uncompressed encoding of alice's public point, a leading format byte followed by X
        // and Y; the service reports it in hex as pkValue.
        pk = ((BCECPublicKey) alice.getPublicKey()).getQ().getEncoded(false);
    }

    @AfterAll
    static void stop() throws Exception {
        client.close();
        http.close();
    }

    @Test
    void lookupSignAndCertificateDetails() {
        // U01C and UAO0 look up the same key by certificate name, and both must report the hex of
        // that point.
        assertEquals(Hex.encode(pk), api.service(new U01CRequest("alice", null, null)).getPkValue());
        UAO0Response uao0 = api.service(new UAO0Request("alice", null, null));
        assertEquals(Hex.encode(pk), uao0.getPkValue());

        UAO1Response signed = api.service(new UAO1Request("alice", null, "hello"));
        // Verifies the signature over the same text and returns the signing certificate's serial,
        // in uppercase hex, and its subject.
        UAO2Response details = api.service(new UAO2Request("1", "alice", null, "hello", signed.getSign()));
        assertEquals(alice.getSerialNumber().toString(16).toUpperCase(), details.getCertSN());
        assertEquals("CN=alice", details.getCertDN());
        // The same signature over different text is rejected as an HTTP error.
        assertThrows(HttpResponseException.class, () -> api.service(new UAO2Request("1", "alice", null, "other", signed.getSign())));
    }

    @Test
    void digestSignatureVerifiesRemotelyAndLocally() throws Exception {
        byte[] message = "message to sign".getBytes(StandardCharsets.UTF_8);
        String data = Hex.encode(message);
        // UAO3 takes the message as hex and returns a Base64 DER signature.
        String sign = api.service(new UAO3Request("alice", null, data)).getSign();

        // Checks the remote signature with a local SM3withSM2 verifier, so the service must sign
        // the raw message bytes, not their hex form.
        Signature local = Signature.getInstance("SM3withSM2", new BouncyCastleProvider());
        local.initVerify(alice.getPublicKey());
        local.update(message);
        assertTrue(local.verify(Base64.getDecoder().decode(sign)));

        // A valid signature returns normally; a failed verification shows up only as an exception.
        api.service(new UAO4Request("alice", null, null, data, sign));
        assertThrows(HttpResponseException.class, () -> api.service(new UAO4Request("alice", null, null, Hex.encode("other".getBytes()), sign)));

        // A blank data string is refused when the request is built, before anything is sent.
        assertThrows(IllegalArgumentException.class, () -> new UAO3Request("alice", null, " "));
    }

    @Test
    void envelopeRoundTrip() {
        // UAO5 wraps the text in a PKCS#7 envelope for alice, and UAO6 opens it again.
        UAO5Response envelope = api.service(new UAO5Request("alice", null, "secret data", null, null));
        assertEquals("secret data", api.service(new UAO6Request("alice", null, envelope.getPkcs7Env())).getData());
    }

    @Test
    void sm3WithSm2DigestInAllFourForms() throws Exception {
        byte[] data = "data to digest".getBytes(StandardCharsets.UTF_8);
        // The reference digest, computed locally with an explicit ID over the uncompressed public
        // point.
        byte[] expected = new SM3().DigestForSM2SignWithPK(data, "1234567812345678".getBytes(), pk);
        String serial = alice.getSerialNumber().toString(16).toUpperCase();

        // The four overloads select the key by name or by serial and take either bytes or a
        // stream. The calls with a null, empty or omitted ID argument must give the same digest as
        // the call passing the ID explicitly.
        assertArrayEquals(expected, Sm3WithSm2Service.execute(client, "alice", null, null, data, null));
        assertArrayEquals(expected, Sm3WithSm2Service.execute(client, null, serial, null, new ByteArrayInputStream(data), ""));
        assertArrayEquals(expected, Sm3WithSm2Service.execute(client, "alice", data, null));
        assertArrayEquals(expected, Sm3WithSm2Service.execute(client, "alice", new ByteArrayInputStream(data), "1234567812345678"));
    }

    @Test
    void u02fEncryptsEveryChunkInOrder() throws Exception {
        // One full 2097152-byte chunk plus a 100-byte remainder, so the data splits into two
        // chunks; the fixed seed makes the bytes repeatable.
        byte[] data = new byte[2097152 + 100];
        new Random(7).nextBytes(data);
        U02FServiceStub tlv = new U02FServiceStub("dataKey");
        Client tcp = Client.newBuilder().addresses(tlv.address()).build();
        try {
            byte[] result = U02FService.execute(tcp, "app", "sys", "1", "dataKey", data);
            // Only the total length is asserted here; the loop below checks each chunk's content.
            assertEquals(data.length + 16, result.length);

            Cipher sm4 = Cipher.getInstance("SM4/ECB/NoPadding", new BouncyCastleProvider());
            sm4.init(Cipher.DECRYPT_MODE, new SecretKeySpec(tlv.key("dataKey"), "SM4"));
            // Each chunk's ciphertext starts at the same offset as its plaintext, and its length
            // is rounded up to whole 16-byte SM4 blocks. The second chunk starts at 2097152 and
            // holds 100 bytes, so 112 bytes are decrypted and only the first 100 are compared.
            for (int offset = 0; offset < data.length; offset += 2097152) {
                int length = Math.min(2097152, data.length - offset);
                byte[] plain = sm4.doFinal(result, offset, (length + 15) / 16 * 16);
                assertArrayEquals(Arrays.copyOfRange(data, offset, offset + length), Arrays.copyOf(plain, length));
            }
        } finally {
            tcp.close();
            tlv.close();
        }
    }

    @Test
    void u02fReportsAChunkTheServiceRefuses() throws Exception {
        U02FServiceStub tlv = new U02FServiceStub("dataKey");
        Client tcp = Client.newBuilder().addresses(tlv.address()).build();
        try {
            // The stub knows only the key named dataKey, so asking for otherKey makes it refuse
            // the chunk, which surfaces as a ResponseException.
            assertThrows(ResponseException.class, () -> U02FService.execute(tcp, "app", "sys", "1", "otherKey", new byte[100]));
        } finally {
            tcp.close();
            tlv.close();
        }
    }

    @Test
    void u02fWaitsForASlowServiceAndReportsItsFailure() throws Exception {
        // Listens on an ephemeral loopback port. The thread accepts one connection, holds it for
        // 3.5 seconds without reading or writing, then closes it.
        ServerSocket slow = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        new Thread(() -> {
            try (Socket socket = slow.accept()) {
                Thread.sleep(3500);
            } catch (Exception e) {
                // the connection is closed without an answer
            }
        }).start();
        // The 10-second read timeout outlasts the 3.5-second hold, so the client is still waiting
        // when the connection closes.
        Client tcp = Client.newBuilder().addresses("127.0.0.1:" + slow.getLocalPort())
                .properties(ConnectionProperties.of().readTimeout(10, TimeUnit.SECONDS)).build();
        try {
            // The connection ends without an answer after 3.5 s, which the client reports as an error.
            assertThrows(Exception.class, () -> U02FService.execute(tcp, "app", "sys", "1", "dataKey", new byte[100]));
        } finally {
            tcp.close();
            slow.close();
        }
    }
}
