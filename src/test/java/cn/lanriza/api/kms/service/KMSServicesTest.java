/*
 * Drives the kms services against one KMIPStandIn server, with one shared client and KMIP operator
 * built in start. Results are checked independently: states through GetAttributes, wrapped keys by
 * unwrapping them locally with BouncyCastle SM2, signatures with JCA verifiers, and stored data
 * against the registered bytes. Each test creates its own keys or objects, so the tests share a
 * connection but no server state. Helpers at the end build SM2 key pairs, certificates and PEM
 * text for the export tests.
 */
package cn.lanriza.api.kms.service;

import cn.lanriza.api.kmip.KMIPException;
import cn.lanriza.api.kmip.KMIPOperator;
import cn.lanriza.api.kmip.enumeration.CryptographicAlgorithm;
import cn.lanriza.api.kmip.enumeration.CryptographicUsageMask;
import cn.lanriza.api.kmip.enumeration.DigitalSignatureAlgorithm;
import cn.lanriza.api.kmip.enumeration.KeyFormatType;
import cn.lanriza.api.kmip.enumeration.ObjectType;
import cn.lanriza.api.kmip.enumeration.RevocationReasonCode;
import cn.lanriza.api.kmip.enumeration.SecretDataType;
import cn.lanriza.api.kmip.enumeration.State;
import cn.lanriza.api.kmip.enumeration.Tag;
import cn.lanriza.api.kmip.item.ByteStringItem;
import cn.lanriza.api.kmip.item.EnumerationItem;
import cn.lanriza.api.kmip.item.StructureItem;
import cn.lanriza.api.kmip.message.RequestPayloadCreateKeyPair;
import cn.lanriza.api.kmip.message.RequestPayloadGet;
import cn.lanriza.api.kmip.message.RequestPayloadGetAttribute;
import cn.lanriza.api.kmip.message.RequestPayloadRegister;
import cn.lanriza.api.kmip.message.ResponsePayloadCreateKeyPair;
import cn.lanriza.api.kmip.object.KeyBlock;
import cn.lanriza.api.kmip.object.KeyValue;
import cn.lanriza.api.kmip.object.RevocationReason;
import cn.lanriza.api.kmip.object.attribute.CommonTemplateAttributes;
import cn.lanriza.api.kmip.object.attribute.PrivateKeyTemplateAttributes;
import cn.lanriza.api.kmip.object.attribute.PublicKeyTemplateAttributes;
import cn.lanriza.api.kmip.object.attribute.TemplateAttributes;
import cn.lanriza.api.kmip.object.managed.PublicKey;
import cn.lanriza.api.kmip.object.managed.SecretData;
import cn.lanriza.api.kmip.object.material.ByteStringKeyMaterial;
import cn.lanriza.api.kms.KeyPairIdentify;
import cn.lanriza.api.kms.UnionKMSClient;
import cn.lanriza.api.stubs.KMIPStandIn;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cms.CMSAbsentContent;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.jcajce.provider.asymmetric.util.ECUtil;
import org.bouncycastle.jce.ECNamedCurveTable;
import org.bouncycastle.jce.interfaces.ECPublicKey;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.jce.spec.ECNamedCurveParameterSpec;
import org.bouncycastle.jce.spec.ECPublicKeySpec;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.util.io.pem.PemObject;
import org.bouncycastle.util.io.pem.PemWriter;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import java.io.StringWriter;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.X509EncodedKeySpec;
import java.time.Duration;
import java.time.Instant;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Each test in the class fails if it runs longer than 60 seconds.
 */
@Timeout(60)
class KMSServicesTest {
    /**
     * Passed explicitly to each getInstance call that needs SM2, SM3 or the sm2p256v1 curve.
     */
    private static final BouncyCastleProvider BC = new BouncyCastleProvider();
    /**
     * Serves both as the message to sign and as the opaque payload to register.
     */
    private static final byte[] DATA = "data to sign".getBytes(StandardCharsets.UTF_8);
    private static KMIPStandIn server;
    private static UnionKMSClient client;
    private static KMIPOperator operator;

    @BeforeAll
    static void start() throws Exception {
        server = new KMIPStandIn("user", "secret");
        // RSA key generation on the server can outlast the default 2 s read timeout on a busy machine.
        client = UnionKMSClient.builder().address("127.0.0.1:" + server.tcpPort()).credential("user", "secret")
                .readTimeout(Duration.ofSeconds(20)).build();
        // Used for raw KMIP calls that the services do not cover, and by state.
        operator = client.createKMIPOperator();
    }

    @AfterAll
    static void stop() throws Exception {
        // The client is closed before the server it is connected to.
        client.close();
        server.close();
    }

    @Test
    void symmetricKeyLifecycle() {
        SymmetricKeyService service = new SymmetricKeyService(client);
        String key = service.createSM4Key();
        String dated = service.createSM4Key(Instant.now().plusSeconds(3600));
        assertEquals(State.Pre_Active.getValue(), state(key));
        assertEquals(State.Active.getValue(), state(dated));

        // update returns a new identifier, and a second update of the same key must return that
        // same replacement rather than make another.
        String replacement = service.update(key);
        assertNotEquals(key, replacement);
        assertEquals(replacement, service.update(key));

        // Revoking with no reason is expected to end in Deactivated, while the Key_Compromise
        // reason is expected to end in Compromised.
        service.revoke(key);
        service.revoke(dated, new RevocationReason().setRevocationReasonCode(RevocationReasonCode.Key_Compromise));
        assertEquals(State.Deactivated.getValue(), state(key));
        assertEquals(State.Compromised.getValue(), state(dated));
        // An unknown identifier makes revoke throw KMIPException.
        assertThrows(KMIPException.class, () -> service.revoke("no-such-key"));
    }

    @Test
    void exportsSM4KeyWrappedUnderSM2() throws Exception {
        SymmetricKeyService service = new SymmetricKeyService(client);
        String key = service.createSM4Key();
        // Reads the raw SM4 key so that each unwrapped export can be compared with it.
        ByteStringKeyMaterial material = (ByteStringKeyMaterial) operator.get(new RequestPayloadGet().setUniqueIdentifier(key))
                .getSymmetricKey().getKeyBlock().getKeyValue().getKeyMaterial();
        byte[] raw = material.asByteString();
        // The CA certificate is self-signed, and the leaf certificate is signed by the CA key.
        KeyPair ca = sm2KeyPair();
        KeyPair leaf = sm2KeyPair();
        X509Certificate caCertificate = certificate(ca, "CN=CA", ca);
        X509Certificate leafCertificate = certificate(ca, "CN=leaf", leaf);
        // With no signers added, generating over absent content gives a certificates-only PKCS#7
        // bundle that carries the chain.
        CMSSignedDataGenerator chain = new CMSSignedDataGenerator();
        chain.addCertificates(new JcaCertStore(Arrays.asList(caCertificate, leafCertificate)));

        // Uncompressed point encoding: 0x04 followed by X and Y, 65 bytes on a 256-bit curve.
        byte[] q = ((ECPublicKey) leaf.getPublic()).getQ().getEncoded(false);
        // The leaf public key is supplied three ways (raw point, PEM certificate, PEM PKCS#7
        // chain), and each export must unwrap under the leaf private key to the same raw key.
        assertArrayEquals(raw, unwrap(leaf, service.exportSM4KeyWithSM2PublicKey(key, q)));
        assertArrayEquals(raw, unwrap(leaf, service.exportSM4KeyWithSM2Cert(key, pem("CERTIFICATE", leafCertificate.getEncoded()))));
        assertArrayEquals(raw, unwrap(leaf, service.exportSM4KeyWithSM2P7B(key, pem("PKCS7", chain.generate(new CMSAbsentContent()).getEncoded()))));
    }

    @Test
    void rsaKeyPairExportAndSignature() throws Exception {
        AsymmetricKeyService service = new AsymmetricKeyService(client);
        KeyPairIdentify pair = service.generateRSA(2048);
        // These bytes are parsed as X509EncodedKeySpec below, so they must be a DER
        // SubjectPublicKeyInfo.
        byte[] encoded = service.exportRSAPublicKey(pair.publicKey());
        // A private key id yields its linked public key, whose material must equal the direct
        // export, while a public key id yields an empty Optional.
        PublicKey linked = service.exportPublicKeyWithPrivateKeyID(pair.privateKey()).get();
        assertArrayEquals(encoded, ((ByteStringKeyMaterial) linked.getKeyBlock().getKeyValue().getKeyMaterial()).asByteString());
        assertFalse(service.exportPublicKeyWithPrivateKeyID(pair.publicKey()).isPresent());

        // The signature is verified with the JCA default RSA implementation against the exported
        // key.
        byte[] signature = new SignatureService(client).sign(pair.privateKey(), DigitalSignatureAlgorithm.SHA_256_with_RSA, DATA);
        Signature verifier = Signature.getInstance("SHA256withRSA");
        verifier.initVerify(KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(encoded)));
        verifier.update(DATA);
        assertTrue(verifier.verify(signature));
    }

    @Test
    void sm2PublicKeyExportAndSignature() throws Exception {
        // The SM2 pair is made straight through the operator, with Verify set on the public key
        // and Sign on the private key.
        ResponsePayloadCreateKeyPair pair = operator.createKeyPair(new RequestPayloadCreateKeyPair()
                .set(new CommonTemplateAttributes().set(CryptographicAlgorithm.SM2_GM).asCommon())
                .set(new PublicKeyTemplateAttributes().set(CryptographicUsageMask.Verify).asPublicKey())
                .set(new PrivateKeyTemplateAttributes().set(CryptographicUsageMask.Sign).asPrivateKey()));
        // The exported bytes are a curve point, decoded below with decodePoint.
        byte[] q = new AsymmetricKeyService(client).exportSM2PublicKey(pair.getPublicKeyUniqueIdentifier());
        byte[] signature = new SignatureService(client).sign(pair.getPrivateKeyUniqueIdentifier(), DigitalSignatureAlgorithm.SM3_with_SM2_GM, DATA);

        ECNamedCurveParameterSpec curve = ECNamedCurveTable.getParameterSpec("sm2p256v1");
        Signature verifier = Signature.getInstance("SM3withSM2", BC);
        // Rebuilds the public key from the point on sm2p256v1 so that BouncyCastle can verify the
        // SM3withSM2 signature.
        verifier.initVerify(KeyFactory.getInstance("EC", BC).generatePublic(new ECPublicKeySpec(curve.getCurve().decodePoint(q), curve)));
        verifier.update(DATA);
        assertTrue(verifier.verify(signature));
    }

    @Test
    void attributeListAndStoredObjects() {
        String key = new SymmetricKeyService(client).createSM4Key();
        // Names come back as spaced text, such as "Cryptographic Length", not as tag constants.
        List<String> names = new AttributeService(client).getAttributeList(key);
        assertTrue(names.containsAll(Arrays.asList("Unique Identifier", "Object Type", "Cryptographic Algorithm",
                "Cryptographic Length", "Cryptographic Usage Mask", "State")), names.toString());

        byte[] secret = "a password".getBytes(StandardCharsets.UTF_8);
        // A password is registered as Secret_Data with Opaque key format and read back through
        // ObjectsManageService.
        String secretId = operator.register(new RequestPayloadRegister()
                .set(ObjectType.Secret_Data)
                .set(new TemplateAttributes().set(CryptographicUsageMask.Export))
                .set(new SecretData().set(SecretDataType.Password)
                        .set(new KeyBlock().set(KeyFormatType.Opaque).setKeyValue(new KeyValue().setKeyMaterial(secret)))))
                .getUniqueIdentifier();
        RequestPayloadRegister opaque = new RequestPayloadRegister().set(ObjectType.Opaque_Object);
        // The Opaque_Object body is built from raw items because it is added to the payload
        // directly.
        opaque.add(StructureItem.create(Tag.Opaque_Object)
                .add(EnumerationItem.create(Tag.Opaque_Data_Type, 1))
                .add(ByteStringItem.create(Tag.Opaque_Data_Value, DATA)));
        String opaqueId = operator.register(opaque).getUniqueIdentifier();

        ObjectsManageService objects = new ObjectsManageService(client);
        assertArrayEquals(secret, objects.exportSecretData(secretId));
        assertArrayEquals(DATA, objects.exportOpaqueData(opaqueId));
    }

    /**
     * Returns the enumeration's integer code; get throws NoSuchElementException if the server
     * omits State.
     */
    private static int state(String id) {
        return operator.getAttributes(new RequestPayloadGetAttribute().setUniqueIdentifier(id).addAttributeName("State"))
                .getAttribute(Tag.State).get().getAttributeValue().asEnumeration().getValue();
    }

    /**
     * BC must be passed explicitly so that the sm2p256v1 curve name resolves.
     */
    private static KeyPair sm2KeyPair() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC", BC);
        generator.initialize(new ECGenParameterSpec("sm2p256v1"));
        return generator.generateKeyPair();
    }

    /**
     * The issuer name is always "CN=CA" whatever the subject. The serial comes from nanoTime, and
     * the certificate is valid from one minute back (60_000 ms) to one hour ahead (3_600_000 ms),
     * signed with SM3withSM2 by the issuer's private key.
     */
    private static X509Certificate certificate(KeyPair issuer, String subject, KeyPair owner) throws Exception {
        return new JcaX509CertificateConverter().setProvider(BC).getCertificate(new JcaX509v3CertificateBuilder(
                new X500Name("CN=CA"), BigInteger.valueOf(System.nanoTime()), new Date(System.currentTimeMillis() - 60_000L),
                new Date(System.currentTimeMillis() + 3_600_000L), new X500Name(subject), owner.getPublic())
                .build(new JcaContentSignerBuilder("SM3withSM2").setProvider(BC).build(issuer.getPrivate())));
    }

    private static String pem(String type, byte[] der) throws Exception {
        StringWriter text = new StringWriter();
        // Closing the writer flushes its buffer into text, which is why the string is read only
        // after the try block.
        try (PemWriter writer = new PemWriter(text)) {
            writer.writeObject(new PemObject(type, der));
        }
        return text.toString();
    }

    /**
     * The stand-in wraps with SM2 in C1C3C2 order.
     */
    private static byte[] unwrap(KeyPair owner, byte[] wrapped) throws Exception {
        SM2Engine engine = new SM2Engine(SM2Engine.Mode.C1C3C2);
        // false selects decryption with the owner's private key; processBlock throws if the
        // ciphertext does not open under that key.
        engine.init(false, ECUtil.generatePrivateKeyParameter(owner.getPrivate()));
        return engine.processBlock(wrapped, 0, wrapped.length);
    }
}
