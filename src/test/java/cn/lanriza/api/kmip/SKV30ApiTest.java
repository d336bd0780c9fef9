/*
 * Runs SKV30Api end to end. A KMIPEngine behind an HttpServiceStub route answers the requests that
 * a v4 ServiceClient signs with an access key and secret. Two SM2 key pairs are made once in start
 * and shared by every test. The engine subclass refuses Destroy for whichever identifier
 * keptFromDestroy holds. The route counts requests, so a test can prove that argument checks fail
 * before anything is sent.
 */
package cn.lanriza.api.kmip;

import cn.lanriza.api.kmip.enumeration.BlockCipherMode;
import cn.lanriza.api.kmip.enumeration.ObjectType;
import cn.lanriza.api.kmip.enumeration.Operation;
import cn.lanriza.api.kmip.enumeration.PaddingMethod;
import cn.lanriza.api.kmip.enumeration.Tag;
import cn.lanriza.api.kmip.item.EnumerationItem;
import cn.lanriza.api.kmip.item.IntegerItem;
import cn.lanriza.api.kmip.item.Item;
import cn.lanriza.api.kmip.item.StructureItem;
import cn.lanriza.api.kmip.message.ResponsePayload;
import cn.lanriza.api.stubs.HttpServiceStub;
import cn.lanriza.api.stubs.KMIPEngine;
import cn.lanriza.api.v4.ServiceClient;

import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.digests.SM3Digest;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

import static cn.lanriza.api.kmip.enumeration.CryptographicUsageMask.Decrypt;
import static cn.lanriza.api.kmip.enumeration.CryptographicUsageMask.Encrypt;
import static cn.lanriza.api.kmip.enumeration.CryptographicUsageMask.Sign;
import static cn.lanriza.api.kmip.enumeration.CryptographicUsageMask.Unwrap_Key;
import static cn.lanriza.api.kmip.enumeration.CryptographicUsageMask.Verify;
import static cn.lanriza.api.kmip.enumeration.CryptographicUsageMask.Wrap_Key;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * SKV30Api over HTTP POST /kmip (v4.ServiceClient, AK/SK) against the KMIP engine on the HTTP stand-in.
 */
@Timeout(30)
class SKV30ApiTest {
    /**
     * Incremented once for each /kmip request the stub handles.
     */
    static final AtomicInteger requests = new AtomicInteger();
    static final byte[] SMALL = "small message".getBytes(StandardCharsets.UTF_8);
    static final byte[] BIG = new byte[150_000]; // three 64 KiB rounds: Init, middle, Final
    static HttpServiceStub http;
    static ServiceClient client;
    static SKV30Api api;
    static SKV30KeySpec alice;
    static SKV30KeySpec bob;
    /**
     * Volatile, so the identifier a test sets is seen by whichever thread runs dispatch.
     */
    static volatile String keptFromDestroy;

    @BeforeAll
    static void start() throws Exception {
        // A fixed seed makes BIG the same on every run.
        new Random(8).nextBytes(BIG);
        KMIPEngine engine = new KMIPEngine(null, null) {
            @Override
            protected ResponsePayload dispatch(Operation operation, Item p) throws GeneralSecurityException, InvalidCipherTextException {
                // Only Destroy of that one identifier is refused. Every other operation and
                // identifier goes to the normal engine.
                if (operation == Operation.Destroy && p.get(Tag.Unique_Identifier).asTextString().equals(keptFromDestroy)) {
                    throw new IllegalStateException("Destroy refused");
                }
                return super.dispatch(operation, p);
            }
        };
        http = new HttpServiceStub("ak", "sk-kmip").route("/kmip", "application/octet-stream", request -> {
            requests.incrementAndGet();
            // The engine decodes the TTLV request body and returns the encoded reply as the
            // response content.
            return engine.handle(request.content());
        });
        client = ServiceClient.create().serviceAddresses(http.address()).authWithAKSK("ak", "sk-kmip").build();
        api = new SKV30Api(client);
        // Both pairs get the same two usage lists: Encrypt, Verify and Wrap_Key, and Decrypt, Sign
        // and Unwrap_Key. These cover every operation the tests use.
        alice = api.createSM2KeyPair(Arrays.asList(Encrypt, Verify, Wrap_Key), Arrays.asList(Decrypt, Sign, Unwrap_Key));
        bob = api.createSM2KeyPair(Arrays.asList(Encrypt, Verify, Wrap_Key), Arrays.asList(Decrypt, Sign, Unwrap_Key));
    }

    @AfterAll
    static void stop() throws Exception {
        client.close();
        http.close();
    }

    /**
     * A local SM3 of the raw data, with no Z_A prefix, used as the reference for every digest the
     * service returns.
     */
    static byte[] sm3(byte[] data) {
        SM3Digest digest = new SM3Digest();
        digest.update(data, 0, data.length);
        byte[] out = new byte[32];
        digest.doFinal(out, 0);
        return out;
    }

    @SafeVarargs
    static <T> LinkedList<T> list(T... values) {
        return new LinkedList<>(Arrays.asList(values));
    }

    @Test
    void publicKeyCreateExportImportUpdateDelete() {
        // 65 bytes means a one-byte prefix followed by the 32-byte x and y coordinates.
        assertEquals(65, alice.getPublicKey().length);
        assertArrayEquals(alice.getPublicKey(), api.exportPublicKey(alice.getPublicKeyUniqueIdentifier()).getPublicKey());

        String imported = api.importPublicKey("partner", alice.getPublicKey()).getKeyUniqueIdentifier();
        assertArrayEquals(alice.getPublicKey(), api.exportPublicKey(imported).getPublicKey());
        // updatePublicKey keeps the same identifier; exporting it afterwards must yield bob's key
        // instead of alice's.
        assertEquals(imported, api.updatePublicKey(imported, bob.getPublicKey()));
        assertArrayEquals(bob.getPublicKey(), api.exportPublicKey(imported).getPublicKey());
        assertTrue(api.check(imported));

        // After deletion, exporting the key throws and check returns false instead of throwing.
        api.deletePublicKey(imported);
        assertThrows(KMIPException.class, () -> api.exportPublicKey(imported));
        assertFalse(api.check(imported));
    }

    @Test
    void deletePublicKeyReportsAFailedDestroy() {
        String imported = api.importPublicKey("kept", alice.getPublicKey()).getKeyUniqueIdentifier();
        // Marking this identifier makes the engine refuse its Destroy, and deletePublicKey must
        // surface that refusal as a KMIPException.
        keptFromDestroy = imported;
        assertThrows(KMIPException.class, () -> api.deletePublicKey(imported));
    }

    @Test
    void envelopeEncryptThenDecrypt() {
        byte[] other = "another message".getBytes(StandardCharsets.UTF_8);
        // Two recipients and two messages give one result per message. Each result holds its
        // cipher text, its digest and one wrapped key per recipient, in recipient order.
        List<Response<SKV30Envelope>> sealed = api.envelopeEncrypt(list(alice.getPublicKeyUniqueIdentifier(), bob.getPublicKeyUniqueIdentifier()),
                BlockCipherMode.CBC, PaddingMethod.PKCS5, list(SMALL, other));
        assertTrue(sealed.get(0).isSuccess());
        assertArrayEquals(sm3(other), sealed.get(1).getData().getDigest());
        List<byte[]> keys = sealed.get(0).getData().getEncryptedKeys();

        // Bob's wrapped key from the first result opens both cipher texts, which shows the
        // messages share one session key. Index 1 is bob because alice was listed first.
        List<SKV30DecryptDigest> opened = api.envelopeDecryptThenDigest(bob.getKeyUniqueIdentifier(), keys.get(1), BlockCipherMode.CBC, PaddingMethod.PKCS5,
                list(sealed.get(0).getData().getCipherText(), sealed.get(1).getData().getCipherText()));
        assertArrayEquals(SMALL, opened.get(0).getPlaintext());
        assertArrayEquals(other, opened.get(1).getPlaintext());
        assertArrayEquals(sm3(other), opened.get(1).getDigest());

        // The single-message form reuses a key already wrapped for alice, and its cipher text
        // opens again with that same key.
        Response<SKV30Envelope> single = api.envelopeEncrypt(alice.getKeyUniqueIdentifier(), keys.get(0), BlockCipherMode.ECB, PaddingMethod.PKCS5, other);
        assertArrayEquals(sm3(other), single.getData().getDigest());
        assertArrayEquals(other, api.envelopeDecrypt(alice.getKeyUniqueIdentifier(), keys.get(0), BlockCipherMode.ECB, PaddingMethod.PKCS5,
                list(single.getData().getCipherText())).get(0).getData());

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The streaming form writes the cipher text to out and returns the digest and wrapped
        // keys. At 150000 bytes, BIG spans the three 64 KiB rounds.
        SKV30Envelope streamed = api.envelopeEncrypt(list(alice.getPublicKeyUniqueIdentifier()), BlockCipherMode.CBC, PaddingMethod.PKCS5,
                new ByteArrayInputStream(BIG), out);
        assertArrayEquals(sm3(BIG), streamed.getDigest());
        assertArrayEquals(BIG, api.envelopeDecrypt(alice.getKeyUniqueIdentifier(), streamed.getEncryptedKeys().get(0), BlockCipherMode.CBC,
                PaddingMethod.PKCS5, list(out.toByteArray())).get(0).getData());
    }

    @Test
    void convertSM4KeyRewrapsForAnotherKeyPair() {
        SKV30Envelope sealed = api.envelopeEncrypt(list(alice.getPublicKeyUniqueIdentifier()), BlockCipherMode.ECB, PaddingMethod.PKCS5,
                list(SMALL)).get(0).getData();
        // The session key is unwrapped with alice's private key and rewrapped for bob's public
        // key. The existing cipher text is not changed.
        byte[] forBob = api.convertSM4Key(alice.getKeyUniqueIdentifier(), sealed.getEncryptedKeys().get(0), bob.getPublicKeyUniqueIdentifier());
        assertArrayEquals(SMALL, api.envelopeDecrypt(bob.getKeyUniqueIdentifier(), forBob, BlockCipherMode.ECB, PaddingMethod.PKCS5,
                list(sealed.getCipherText())).get(0).getData());
    }

    @Test
    void signAndVerifyListsAndStreams() {
        // The list form signs each message separately and returns one result per message, in
        // order.
        List<Response<SKV30Signature>> signed = api.signWithSM2(alice.getKeyUniqueIdentifier(), Arrays.asList(SMALL, BIG));
        assertTrue(signed.get(1).isSuccess());
        assertArrayEquals(sm3(SMALL), signed.get(0).getData().getDigest());
        SKV30Signature smallStream = api.signWithSM2(alice.getKeyUniqueIdentifier(), new ByteArrayInputStream(SMALL));
        SKV30Signature bigStream = api.signWithSM2(alice.getKeyUniqueIdentifier(), new ByteArrayInputStream(BIG));
        assertArrayEquals(sm3(SMALL), smallStream.getDigest());
        assertArrayEquals(sm3(BIG), bigStream.getDigest());

        byte[] altered = bigStream.getSignature().clone();
        // Flipping the last bit of the signature gives one that must not verify.
        altered[altered.length - 1] ^= 1;
        // Messages and signatures are paired by index. The altered third pair must give a false
        // result, not an error.
        List<Response<SKV30Verify>> verified = api.verifyWithSM2(alice.getPublicKeyUniqueIdentifier(), Arrays.asList(SMALL, BIG, BIG),
                Arrays.asList(smallStream.getSignature(), bigStream.getSignature(), altered));
        assertTrue(verified.get(0).getData().isVerified());
        assertTrue(verified.get(1).getData().isVerified());
        assertFalse(verified.get(2).getData().isVerified());

        String publicKey = alice.getPublicKeyUniqueIdentifier();
        assertTrue(api.verifyWithSM2(publicKey, new ByteArrayInputStream(SMALL), signed.get(0).getData().getSignature()).isVerified());
        SKV30Verify big = api.verifyWithSM2(publicKey, new ByteArrayInputStream(BIG), signed.get(1).getData().getSignature());
        assertTrue(big.isVerified());
        assertArrayEquals(sm3(BIG), big.getDigest());
        assertFalse(api.verifyWithSM2(publicKey, new ByteArrayInputStream(BIG), altered).isVerified());
        // A valid signature over other data also fails, so the result depends on the message as
        // well as the signature.
        assertFalse(api.verifyWithSM2(publicKey, new ByteArrayInputStream(SMALL), bigStream.getSignature()).isVerified());
    }

    @Test
    void digestWithSM3ListAndStream() {
        List<Response<byte[]>> digests = api.digestWithSM3(Arrays.asList(SMALL, BIG));
        assertArrayEquals(sm3(SMALL), digests.get(0).getData());
        assertArrayEquals(sm3(BIG), digests.get(1).getData());
        assertArrayEquals(sm3(SMALL), api.digestWithSM3(new ByteArrayInputStream(SMALL)));
        assertArrayEquals(sm3(BIG), api.digestWithSM3(new ByteArrayInputStream(BIG)));
    }

    @Test
    void streamsAreReadToTheEndWhateverAvailableSays() {
        byte[] both = Arrays.copyOf(SMALL, SMALL.length + BIG.length);
        System.arraycopy(BIG, 0, both, SMALL.length, BIG.length);
        // The sequence's available() shrinks to what SMALL still holds. Each stream method must
        // read on to the end of stream and process SMALL followed by BIG.
        assertArrayEquals(sm3(both), api.digestWithSM3(twoParts()));
        SKV30Signature signed = api.signWithSM2(alice.getKeyUniqueIdentifier(), twoParts());
        assertArrayEquals(sm3(both), signed.getDigest());
        assertTrue(api.verifyWithSM2(alice.getPublicKeyUniqueIdentifier(), twoParts(), signed.getSignature()).isVerified());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        SKV30Envelope sealed = api.envelopeEncrypt(list(alice.getPublicKeyUniqueIdentifier()), BlockCipherMode.CBC, PaddingMethod.PKCS5, twoParts(), out);
        assertArrayEquals(sm3(both), sealed.getDigest());
    }

    // available() of a sequence is only what its first part still holds
    static InputStream twoParts() {
        return new SequenceInputStream(new ByteArrayInputStream(SMALL), new ByteArrayInputStream(BIG));
    }

    @Test
    void sm4CipherAndMac() {
        StructureItem create = StructureItem.create(Tag.Request_Message)
                .add(StructureItem.create(Tag.Request_Header)
                        .add(KMIPConstants.PROTOCOL_VERSION)
                        .add(new IntegerItem(Tag.Batch_Count, 1)))
                .add(StructureItem.create(Tag.Batch_Item)
                        .add(new EnumerationItem(Tag.Operation, Operation.Create))
                        .add(StructureItem.create(Tag.Request_Payload)
                                .add(EnumerationItem.create(Tag.Object_Type, ObjectType.Symmetric_Key))));
        // dual sends a hand-built Create request and returns the answers. requireSuccess raises on
        // failure, and the new symmetric key's identifier is taken from the payload.
        String key = api.dual(create).get(0).requireSuccess().getPayload().get(Tag.Unique_Identifier).asTextString();

        byte[] cipherText = api.encryptWithSM4(key, SMALL);
        // The 13-byte message is padded to one 16-byte SM4 block.
        assertEquals(16, cipherText.length);
        assertArrayEquals(SMALL, api.decryptWithSM4(key, cipherText));

        byte[] mac = api.generateMacWithSM4(key, SMALL);
        // The MAC must fail both for a different message and for a MAC with one bit flipped.
        assertTrue(api.verifyMacWithSM4(key, SMALL, mac));
        assertFalse(api.verifyMacWithSM4(key, "other message".getBytes(StandardCharsets.UTF_8), mac));
        mac[0] ^= 1;
        assertFalse(api.verifyMacWithSM4(key, SMALL, mac));
    }

    @Test
    void emptyUsagesOrBlankIdentifierSendNothing() {
        // The counter is read first. Each call below must throw IllegalArgumentException before
        // anything is sent, so the count must stay the same.
        int before = requests.get();
        assertThrows(IllegalArgumentException.class, () -> api.createSM2KeyPair(Collections.emptyList(), Collections.singletonList(Sign)));
        assertThrows(IllegalArgumentException.class, () -> api.exportPublicKey(" "));
        assertThrows(IllegalArgumentException.class, () -> api.deletePublicKey(""));
        assertThrows(IllegalArgumentException.class, () -> api.signWithSM2(" ", new ByteArrayInputStream(SMALL)));
        assertThrows(IllegalArgumentException.class, () -> api.encryptWithSM4(" ", SMALL));
        assertEquals(before, requests.get());
    }
}
