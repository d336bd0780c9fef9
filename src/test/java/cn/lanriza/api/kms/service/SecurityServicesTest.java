/*
 * Drives EmergencyBroadcastService, EoptolinkSecurityService and GLBKSensitiveDataService end to
 * end against one local KMIP server that is started once for the whole class. Keys are created
 * through the shared KMIPOperator or through a service. Most tests then check the service's output
 * against the same operation done locally with Bouncy Castle, using key material exported from the
 * server. The server, client and operator are static fields set in start() and released in stop(),
 * so every test shares one server and all the objects stored on it. Small helpers compute SM4-CBC
 * locally, verify signatures over DATA, count public keys and read an object's State.
 */
package cn.lanriza.api.kms.service;

import cn.lanriza.api.kmip.KMIPException;
import cn.lanriza.api.kmip.KMIPOperator;
import cn.lanriza.api.kmip.enumeration.BlockCipherMode;
import cn.lanriza.api.kmip.enumeration.CryptographicAlgorithm;
import cn.lanriza.api.kmip.enumeration.CryptographicUsageMask;
import cn.lanriza.api.kmip.enumeration.DigitalSignatureAlgorithm;
import cn.lanriza.api.kmip.enumeration.ObjectType;
import cn.lanriza.api.kmip.enumeration.PaddingMethod;
import cn.lanriza.api.kmip.enumeration.RecommendedCurve;
import cn.lanriza.api.kmip.enumeration.State;
import cn.lanriza.api.kmip.enumeration.Tag;
import cn.lanriza.api.kmip.message.RequestPayloadCreate;
import cn.lanriza.api.kmip.message.RequestPayloadCreateKeyPair;
import cn.lanriza.api.kmip.message.RequestPayloadDestroy;
import cn.lanriza.api.kmip.message.RequestPayloadGetAttribute;
import cn.lanriza.api.kmip.message.RequestPayloadLocate;
import cn.lanriza.api.kmip.message.ResponsePayloadCreateKeyPair;
import cn.lanriza.api.kmip.object.attribute.CommonTemplateAttributes;
import cn.lanriza.api.kmip.object.attribute.PrivateKeyTemplateAttributes;
import cn.lanriza.api.kmip.object.attribute.PublicKeyTemplateAttributes;
import cn.lanriza.api.kmip.object.attribute.TemplateAttributes;
import cn.lanriza.api.kms.KeyPairIdentify;
import cn.lanriza.api.kms.SM2Signature;
import cn.lanriza.api.kms.UnionKMSClient;
import cn.lanriza.api.stubs.KMIPStandIn;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.time.Duration;
import java.time.Instant;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * EmergencyBroadcastService, EoptolinkSecurityService and GLBKSensitiveDataService against the KMIP stand-in.
 */
@Timeout(60)
class SecurityServicesTest {
    /**
     * Passed as an object to each getInstance call here, so SM2, SM3, SM4 and EC all resolve to
     * Bouncy Castle whatever the JCA provider list holds.
     */
    private static final BouncyCastleProvider BC = new BouncyCastleProvider();
    /**
     * 37 bytes is two full 16-byte blocks plus a 5-byte tail, so the broadcast test covers a
     * length that is not a multiple of the block size.
     */
    private static final byte[] DATA = "a message of thirty-seven bytes......".getBytes(StandardCharsets.UTF_8);
    private static KMIPStandIn server;
    private static UnionKMSClient client;
    private static KMIPOperator operator;

    @BeforeAll
    static void start() throws Exception {
        // Started before the client, because the client's address is built from the port this
        // server listens on.
        server = new KMIPStandIn("user", "secret");
        // The 20-second read timeout stays inside the class's 60-second per-test @Timeout, so a
        // stalled server call fails that call before the test limit is reached.
        client = UnionKMSClient.builder().address("127.0.0.1:" + server.tcpPort()).credential("user", "secret")
                .readTimeout(Duration.ofSeconds(20)).build();
        // One operator serves all tests and the helpers below.
        operator = client.createKMIPOperator();
    }

    @AfterAll
    static void stop() throws Exception {
        // The client is closed before the server it is connected to.
        client.close();
        server.close();
    }

    @Test
    void broadcastEncryptsWithDerivedSM4Key() throws Exception {
        // nanoTime keeps the name unique among the keys already stored on the shared server, so a
        // lookup by name finds only this key.
        String name = "broadcast-" + System.nanoTime();
        String id = operator.create(new RequestPayloadCreate().set(ObjectType.Symmetric_Key)
                .set(new TemplateAttributes().set(CryptographicAlgorithm.SM4_GM).setCryptographicLength(128).setName(name)
                        .set(CryptographicUsageMask.Encrypt, CryptographicUsageMask.Derive_Key)))
                .getUniqueIdentifier();
        // The base key is exported so the expected output can be computed locally.
        byte[] base = new EoptolinkSecurityService(operator).exportSymmetricKey(id);
        byte[] derivation = "derivation-data!".getBytes(StandardCharsets.UTF_8);
        byte[] iv = "0123456789abcdef".getBytes(StandardCharsets.UTF_8);
        // The derived key is SM4-CBC of the 16-byte derivation data under the base key and the
        // same IV, which gives a 16-byte SM4 key.
        byte[] derived = sm4Cbc(Cipher.ENCRYPT_MODE, base, iv, derivation);
        // Only the first 32 bytes (two blocks) are encrypted under the derived key. copyOf extends
        // that result to 37 bytes, and the next line fills the last 5 with DATA's plaintext tail,
        // so the service is expected to leave a partial last block as it is.
        byte[] expected = Arrays.copyOf(sm4Cbc(Cipher.ENCRYPT_MODE, derived, iv, Arrays.copyOf(DATA, 32)), DATA.length);
        System.arraycopy(DATA, 32, expected, 32, 5);

        // The uncached instance resolves a name on the server at each call; the cached one keeps a
        // name's lookup for an hour, which the destroy step below depends on.
        EmergencyBroadcastService uncached = new EmergencyBroadcastService(client);
        EmergencyBroadcastService cached = new EmergencyBroadcastService(client, Duration.ofHours(1));
        // Addressing the key by identifier or by name must give the same bytes.
        assertArrayEquals(expected, uncached.encryptWithSM4(id, derivation, iv, DATA));
        assertArrayEquals(expected, uncached.encryptWithSM4KeyName(name, derivation, iv, DATA));
        assertArrayEquals(expected, cached.encryptWithSM4KeyName(name, derivation, iv, DATA));
        assertThrows(IllegalStateException.class, () -> uncached.encryptWithSM4KeyName("no-such-key", derivation, iv, DATA));

        // Once the key is gone, only the cache still knows its identifier; the server then refuses it.
        operator.destroy(new RequestPayloadDestroy().setUniqueIdentifier(id));
        // The uncached lookup throws the same exception as for a name that never existed.
        assertThrows(IllegalStateException.class, () -> uncached.encryptWithSM4KeyName(name, derivation, iv, DATA));
        // The cached identifier still reaches the server, which rejects the destroyed key with a
        // KMIPException.
        assertThrows(KMIPException.class, () -> cached.encryptWithSM4KeyName(name, derivation, iv, DATA));
    }

    @Test
    void broadcastSignsAndVerifiesWithSM2() throws Exception {
        String name = "broadcast-signer-" + System.nanoTime();
        // Only the private key carries the name, so signWithSM2KeyName resolves to the signing
        // half of the pair.
        ResponsePayloadCreateKeyPair pair = operator.createKeyPair(new RequestPayloadCreateKeyPair()
                .set(new CommonTemplateAttributes().set(CryptographicAlgorithm.SM2_GM).asCommon())
                .set(new PublicKeyTemplateAttributes().set(CryptographicUsageMask.Verify).asPublicKey())
                .set(new PrivateKeyTemplateAttributes().setName(name).set(CryptographicUsageMask.Sign).asPrivateKey()));
        // The raw form is the uncompressed point: one prefix byte, then a 32-byte X and a 32-byte
        // Y, 65 bytes in all. The next two lines split out the coordinates that verifyWithSM2
        // takes.
        byte[] q = new EoptolinkSecurityService(operator).getPublicKeyWithRAW(pair.getPublicKeyUniqueIdentifier());
        byte[] x = Arrays.copyOfRange(q, 1, 33);
        byte[] y = Arrays.copyOfRange(q, 33, 65);
        // The X.509 export is turned into a JCA key so signatures can be checked locally.
        PublicKey publicKey = KeyFactory.getInstance("EC", BC).generatePublic(new X509EncodedKeySpec(
                new EoptolinkSecurityService(operator).getPublicKeyWithX509(pair.getPublicKeyUniqueIdentifier())));

        EmergencyBroadcastService service = new EmergencyBroadcastService(client);
        SM2Signature named = service.signWithSM2KeyName(name, DATA);
        SM2Signature byId = service.signWithSM2(pair.getPrivateKeyUniqueIdentifier(), DATA);
        // Signatures made by name and by identifier must both verify locally under SM3withSM2.
        assertTrue(verify("SM3withSM2", publicKey, named.encoded()));
        assertTrue(verify("SM3withSM2", publicKey, byId.encoded()));

        // verifyWithSM2 takes raw coordinates. Counting public keys before and after checks that
        // verifying leaves no new public key object on the server.
        int publicKeys = publicKeyCount();
        byte[] altered = byId.encoded();
        // Flipping the low bit of the last byte is enough to make the signature invalid.
        altered[altered.length - 1] ^= 1;
        assertTrue(service.verifyWithSM2(x, y, DATA, named.encoded()));
        assertFalse(service.verifyWithSM2(x, y, DATA, altered));
        assertEquals(publicKeys, publicKeyCount());
    }

    @Test
    void eoptolinkKeyPairsExportAndSign() throws Exception {
        EoptolinkSecurityService service = new EoptolinkSecurityService(operator);
        KeyPairIdentify sm2 = service.generateSM2KeyPair();
        service.activateKeyPair(sm2);
        // activateKeyPair must move both halves of the pair to Active.
        assertEquals(State.Active.getValue(), state(sm2.publicKey()));
        assertEquals(State.Active.getValue(), state(sm2.privateKey()));
        // The PKCS#8 and X.509 exports must both parse as EC keys in Bouncy Castle.
        PrivateKey privateKey = KeyFactory.getInstance("EC", BC).generatePrivate(new PKCS8EncodedKeySpec(service.getPrivateKeyWithPKCS8(sm2.privateKey())));
        PublicKey publicKey = KeyFactory.getInstance("EC", BC).generatePublic(new X509EncodedKeySpec(service.getPublicKeyWithX509(sm2.publicKey())));
        byte[] raw = service.getPublicKeyWithRAW(sm2.publicKey());
        // The RAW export must equal the uncompressed point encoding of the same public key.
        assertArrayEquals(((org.bouncycastle.jce.interfaces.ECPublicKey) publicKey).getQ().getEncoded(false), raw);

        // The server signs and the local code verifies; the next lines do the reverse, signing
        // locally and verifying on the server.
        assertTrue(verify("SM3withSM2", publicKey, service.sign(sm2.privateKey(), DATA, DigitalSignatureAlgorithm.SM3_with_SM2_GM)));
        Signature local = Signature.getInstance("SM3withSM2", BC);
        local.initSign(privateKey);
        local.update(DATA);
        assertTrue(service.verify(sm2.publicKey(), DATA, local.sign(), DigitalSignatureAlgorithm.SM3_with_SM2_GM));

        // The same round trips are repeated for ECDSA on P-256 with SHA-256, plus a negative case
        // with different data.
        KeyPairIdentify ecc = service.generateECCKeyPair(RecommendedCurve.P_256);
        byte[] signature = service.sign(ecc.privateKey(), DATA, DigitalSignatureAlgorithm.ECDSA_with_SHA256);
        PublicKey eccPublic = KeyFactory.getInstance("EC", BC).generatePublic(new X509EncodedKeySpec(service.getPublicKeyWithX509(ecc.publicKey())));
        assertTrue(verify("SHA256withECDSA", eccPublic, signature));
        assertTrue(service.verify(ecc.publicKey(), DATA, signature, DigitalSignatureAlgorithm.ECDSA_with_SHA256));
        assertFalse(service.verify(ecc.publicKey(), "other data".getBytes(StandardCharsets.UTF_8), signature, DigitalSignatureAlgorithm.ECDSA_with_SHA256));
    }

    @Test
    void eoptolinkSymmetricKeysAndEnvelope() throws Exception {
        EoptolinkSecurityService service = new EoptolinkSecurityService(operator);
        String aes = service.createSymmetricKey(CryptographicAlgorithm.AES, 256);
        String sm4 = service.createSymmetricKey(CryptographicAlgorithm.SM4_GM, 128, Instant.now().plusSeconds(3600));
        // With no instant the key stays Pre_Active; the three-argument form, given an instant an
        // hour ahead, comes back Active.
        assertEquals(State.Pre_Active.getValue(), state(aes));
        assertEquals(State.Active.getValue(), state(sm4));
        // active() promotes the Pre_Active AES key.
        service.active(aes);
        assertEquals(State.Active.getValue(), state(aes));
        byte[] aesKey = service.exportSymmetricKey(aes);
        // 256 bits is 32 bytes.
        assertEquals(32, aesKey.length);

        // CBC encryption returns the IV together with the data; 16 bytes is the AES block size.
        CipherContext cbc = service.encrypt(aes, BlockCipherMode.CBC, PaddingMethod.PKCS5, DATA);
        assertEquals(16, cbc.iv().length);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding", BC);
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(aesKey, "AES"), new IvParameterSpec(cbc.iv()));
        assertArrayEquals(DATA, cipher.doFinal(cbc.data()));
        // The server must decrypt its own output using the returned IV.
        assertArrayEquals(DATA, service.decrypt(aes, BlockCipherMode.CBC, PaddingMethod.PKCS5, cbc.data(), cbc.iv()));
        CipherContext ecb = service.encrypt(sm4, BlockCipherMode.ECB, PaddingMethod.PKCS5, DATA);
        // ECB uses no IV, so none is returned and decrypt accepts null in its place.
        assertNull(ecb.iv());
        assertArrayEquals(DATA, service.decrypt(sm4, BlockCipherMode.ECB, PaddingMethod.PKCS5, ecb.data(), null));

        KeyPairIdentify sm2 = service.generateSM2KeyPair();
        // The data goes under a 128-bit SM4 session key in CBC mode. That key comes back encrypted
        // under the SM2 public key, and only the private key recovers DATA.
        EnvelopeContext envelope = service.encryptWithEnvelope(sm2.publicKey(), CryptographicAlgorithm.SM4_GM, 128, BlockCipherMode.CBC, PaddingMethod.PKCS5, DATA);
        assertArrayEquals(DATA, service.decryptWithEnvelope(sm2.privateKey(), CryptographicAlgorithm.SM4_GM, 128, BlockCipherMode.CBC, PaddingMethod.PKCS5,
                envelope.encryptedSessionKey(), envelope.encryptedData(), envelope.iv()));
    }

    /**
     * SPHINCS-256 is one of the two post-quantum signature algorithms of the KMIP enumeration (XMSS is the other).
     */
    @Test
    void eoptolinkPostQuantumSignature() {
        EoptolinkSecurityService service = new EoptolinkSecurityService(operator);
        // The SPHINCS-256 key pair is generated on the server and used only through the service.
        KeyPairIdentify pair = service.generatePQCSignatureKeyPair(CryptographicAlgorithm.SPHINCS_256);
        byte[] signature = service.signWithPQC(pair.privateKey(), DATA);
        assertTrue(service.verifyWithPQC(pair.publicKey(), DATA, signature));
        // Flipping a bit in the middle byte must make verification fail.
        signature[signature.length / 2] ^= 1;
        assertFalse(service.verifyWithPQC(pair.publicKey(), DATA, signature));
    }

    @Test
    void glbkEncryptsWithAesGcmBoundToTheKeyId() throws Exception {
        // An AES-256 key is created through the other service, and its identifier is used as the
        // kid.
        String kid = new EoptolinkSecurityService(operator).createSymmetricKey(CryptographicAlgorithm.AES, 256);
        GLBKSensitiveDataService service = new GLBKSensitiveDataService(operator);
        // encrypt returns Base64 text.
        String ciphertext = service.encrypt(kid, "id card 110101199003077777");
        assertEquals("id card 110101199003077777", service.decrypt(kid, ciphertext));

        // Decrypting locally with the exported key, a 128-bit tag and the kid's bytes as
        // additional authenticated data shows the ciphertext is AES-GCM bound to that key
        // identifier.
        byte[] bytes = Base64.getDecoder().decode(ciphertext);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding", BC);
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(new EoptolinkSecurityService(operator).exportSymmetricKey(kid), "AES"),
                new GCMParameterSpec(128, new byte[16]));
        cipher.updateAAD(kid.getBytes());
        assertEquals("id card 110101199003077777", new String(cipher.doFinal(bytes)));

        // Changing one byte breaks the GCM tag; the service reports the failure as a
        // KMIPException.
        bytes[0] ^= 1;
        String altered = Base64.getEncoder().encodeToString(bytes);
        assertThrows(KMIPException.class, () -> service.decrypt(kid, altered));
    }

    /**
     * NoPadding requires whole 16-byte blocks: the 16-byte derivation data and the 32-byte prefix
     * both qualify.
     */
    private static byte[] sm4Cbc(int mode, byte[] key, byte[] iv, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("SM4/CBC/NoPadding", BC);
        cipher.init(mode, new SecretKeySpec(key, "SM4"), new IvParameterSpec(iv));
        return cipher.doFinal(data);
    }

    /**
     * Always checks the signature over DATA, whatever was signed.
     */
    private static boolean verify(String algorithm, PublicKey key, byte[] signature) throws Exception {
        Signature verifier = Signature.getInstance(algorithm, BC);
        verifier.initVerify(key);
        verifier.update(DATA);
        return verifier.verify(signature);
    }

    /**
     * Runs a Locate filtered on object type Public_Key and returns the Located_Items count.
     */
    private static int publicKeyCount() {
        return operator.locate(new RequestPayloadLocate().addAttribute(ObjectType.Public_Key)).get(Tag.Located_Items).asInteger();
    }

    /**
     * Fetches only the State attribute and returns its enumeration value, for comparison with
     * State.X.getValue().
     */
    private static int state(String id) {
        return operator.getAttributes(new RequestPayloadGetAttribute().setUniqueIdentifier(id).addAttributeName("State"))
                .getAttribute(Tag.State).get().getAttributeValue().asEnumeration().getValue();
    }
}
