/*
 * Stand-in for the UAS (certificate signing and envelope) and RA (certificate authority) services,
 * served on an HttpServiceStub. At start it makes a test CA and one SM2 certificate per given name;
 * the services do real SM2/SM3/SM4 work with BouncyCastle on those certificates:
 * U01C/E123 public key of a named certificate (or key), UAO0 certificate lookup, UAO1 sign and UAO2
 * verify with certificate details, UAO3/UAO4 sign and verify a 32-byte SM3 digest (hashFlag "1"),
 * UAO5/UAO6 envelope encrypt and decrypt, R003 revoke/freeze/unfreeze by serial and R009 issue a
 * certificate for a PKCS#10 request. Signatures are Base64 DER (r, s); certificates Base64 DER;
 * serial numbers upper-case hex.
 */
package cn.lanriza.api.stubs;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.crypto.signers.StandardDSAEncoding;
import org.bouncycastle.jcajce.provider.asymmetric.ec.BCECPrivateKey;
import org.bouncycastle.jcajce.provider.asymmetric.ec.BCECPublicKey;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.jce.spec.ECParameterSpec;
import org.bouncycastle.math.ec.ECAlgorithms;
import org.bouncycastle.math.ec.ECPoint;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.bouncycastle.util.BigIntegers;
import org.bouncycastle.util.encoders.Hex;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.ECGenParameterSpec;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Sets up an SM2 CA key pair, then issues one SM2 certificate per name through issue, which files
 * every certificate under its serial in bySerial; the start-up certificates also go under their
 * name in byName. The constructor then registers one handler per service code on the
 * HttpServiceStub. Each handler reads its JSON fields through text or required and picks an Entry
 * with find, which tries the name, then the hex serial taken from a name of the form
 * something.HEX.cer, then serialNum. Handlers that sign or decrypt also pass through privateKey,
 * and only start-up entries hold one: certificates issued by R009 have none. Errors are raised as
 * IllegalArgumentException.
 */
public class UasRaServiceStub {
    private static final String BC = "BC";
    private static final Pattern BUILT_NAME = Pattern.compile("^.+\\.([0-9A-Fa-f]+)\\.cer$");
    private static final SecureRandom RANDOM = new SecureRandom();

    static {
        if (Security.getProvider(BC) == null) {
            Security.addProvider(new BouncyCastleProvider());
        }
    }

    private static class Entry {
        final X509Certificate certificate;
        final KeyPair keys;
        /** "active", "frozen" or "revoked". */
        volatile String state = "active";

        Entry(X509Certificate certificate, KeyPair keys) {
            this.certificate = certificate;
            this.keys = keys;
        }
    }

    private final KeyPair caKeys;
    private final X500Name caName = new X500Name("CN=Stand-in CA");
    private final Map<String, Entry> byName = new ConcurrentHashMap<>();
    private final Map<String, Entry> bySerial = new ConcurrentHashMap<>();

    public UasRaServiceStub(HttpServiceStub http, String... certNames) throws Exception {
        caKeys = sm2KeyPair();
        for (String name : certNames) {
            KeyPair keys = sm2KeyPair();
            byName.put(name, issue(new X500Name("CN=" + name), SubjectPublicKeyInfo.getInstance(keys.getPublic().getEncoded()), keys));
        }
        http.service("U01C", r -> publicKey(find(text(r, "certName"), null)))
                .service("E123", r -> publicKey(find(text(r, "keyName"), null)))
                .service("UAO0", this::uao0)
                .service("UAO1", this::uao1)
                .service("UAO2", this::uao2)
                .service("UAO3", this::uao3)
                .service("UAO4", this::uao4)
                .service("UAO5", this::uao5)
                .service("UAO6", this::uao6)
                .service("R003", this::r003)
                .service("R009", this::r009);
    }

    /** The certificate made at start under this name. */
    public X509Certificate certificate(String name) {
        return byName.get(name).certificate;
    }

    private JsonObject uao0(JsonObject r) throws Exception {
        String certData = text(r, "certData");
        X509Certificate certificate = certData != null ? parse(certData) : find(text(r, "certName"), text(r, "serialNum")).certificate;
        JsonObject reply = new JsonObject();
        reply.addProperty("algFlag", certificate.getPublicKey() instanceof BCECPublicKey ? 1 : 0);
        reply.addProperty("pkValue", pkValue(certificate.getPublicKey()));
        reply.addProperty("certData", Base64.getEncoder().encodeToString(certificate.getEncoded()));
        return reply;
    }

    private JsonObject uao1(JsonObject r) throws Exception {
        Signature signer = Signature.getInstance("SM3withSM2", BC);
        signer.initSign(privateKey(find(text(r, "certName"), text(r, "serialNum"))).keys.getPrivate());
        signer.update(required(r, "data").getBytes(StandardCharsets.UTF_8));
        return sign(signer.sign());
    }

    private JsonObject uao2(JsonObject r) throws Exception {
        X509Certificate certificate = find(text(r, "certName"), text(r, "serialNum")).certificate;
        Signature verifier = Signature.getInstance("SM3withSM2", BC);
        verifier.initVerify(certificate.getPublicKey());
        verifier.update(required(r, "data").getBytes(StandardCharsets.UTF_8));
        if (!verifier.verify(Base64.getDecoder().decode(required(r, "sign")))) {
            throw new IllegalArgumentException("signature does not verify");
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        JsonObject reply = new JsonObject();
        reply.addProperty("certDN", certificate.getSubjectX500Principal().getName());
        reply.addProperty("certSN", serial(certificate));
        reply.addProperty("certEffdate", format.format(certificate.getNotBefore()));
        reply.addProperty("certInvdate", format.format(certificate.getNotAfter()));
        reply.addProperty("certBuf", Base64.getEncoder().encodeToString(certificate.getEncoded()));
        return reply;
    }

    private JsonObject uao3(JsonObject r) throws Exception {
        Entry entry = privateKey(find(text(r, "certName"), text(r, "serialNum")));
        BCECPrivateKey key = (BCECPrivateKey) entry.keys.getPrivate();
        ECParameterSpec spec = key.getParameters();
        BigInteger n = spec.getN();
        BigInteger d = key.getD();
        BigInteger e = new BigInteger(1, digest(r));
        // GB/T 32918.2 signing over the given digest e.
        while (true) {
            BigInteger k = BigIntegers.createRandomInRange(BigInteger.ONE, n.subtract(BigInteger.ONE), RANDOM);
            BigInteger x1 = spec.getG().multiply(k).normalize().getAffineXCoord().toBigInteger();
            BigInteger rr = e.add(x1).mod(n);
            if (rr.signum() == 0 || rr.add(k).equals(n)) {
                continue;
            }
            BigInteger s = d.add(BigInteger.ONE).modInverse(n).multiply(k.subtract(rr.multiply(d))).mod(n);
            if (s.signum() != 0) {
                return sign(StandardDSAEncoding.INSTANCE.encode(n, rr, s));
            }
        }
    }

    private JsonObject uao4(JsonObject r) throws Exception {
        String certData = text(r, "certData");
        X509Certificate certificate = certData != null ? parse(certData) : find(text(r, "certName"), text(r, "serialNum")).certificate;
        BCECPublicKey key = (BCECPublicKey) certificate.getPublicKey();
        BigInteger n = key.getParameters().getN();
        BigInteger[] rs = StandardDSAEncoding.INSTANCE.decode(n, Base64.getDecoder().decode(required(r, "sign")));
        BigInteger t = rs[0].add(rs[1]).mod(n);
        boolean valid = rs[0].signum() > 0 && rs[0].compareTo(n) < 0 && rs[1].signum() > 0 && rs[1].compareTo(n) < 0 && t.signum() != 0;
        if (valid) {
            ECPoint point = ECAlgorithms.sumOfTwoMultiplies(key.getParameters().getG(), rs[1], key.getQ(), t).normalize();
            valid = new BigInteger(1, digest(r)).add(point.getAffineXCoord().toBigInteger()).mod(n).equals(rs[0]);
        }
        if (!valid) {
            throw new IllegalArgumentException("signature does not verify");
        }
        return new JsonObject();
    }

    private JsonObject uao5(JsonObject r) throws Exception {
        Entry entry = find(text(r, "certName"), text(r, "serialNum"));
        byte[] iv = Hex.decode(required(r, "iv"));
        byte[] key = new byte[16];
        RANDOM.nextBytes(key);
        Cipher sm4 = Cipher.getInstance("SM4/CBC/PKCS5Padding", BC);
        sm4.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "SM4"), new IvParameterSpec(iv));
        byte[] data = sm4.doFinal(required(r, "data").getBytes(StandardCharsets.UTF_8));
        Cipher sm2 = Cipher.getInstance("SM2", BC);
        sm2.init(Cipher.ENCRYPT_MODE, entry.certificate.getPublicKey(), RANDOM);
        byte[] wrapped = sm2.doFinal(key);
        // Envelope: iv, two-byte length of the SM2-encrypted key, that key, the SM4 ciphertext.
        ByteBuffer envelope = ByteBuffer.allocate(iv.length + 2 + wrapped.length + data.length);
        envelope.put(iv).putShort((short) wrapped.length).put(wrapped).put(data);
        JsonObject reply = new JsonObject();
        reply.addProperty("pkcs7Env", Base64.getEncoder().encodeToString(envelope.array()));
        return reply;
    }

    private JsonObject uao6(JsonObject r) throws Exception {
        Entry entry = privateKey(find(text(r, "certName"), text(r, "serialNum")));
        ByteBuffer envelope = ByteBuffer.wrap(Base64.getDecoder().decode(required(r, "pkcs7Env")));
        byte[] iv = new byte[16];
        envelope.get(iv);
        byte[] wrapped = new byte[envelope.getShort()];
        envelope.get(wrapped);
        byte[] data = new byte[envelope.remaining()];
        envelope.get(data);
        Cipher sm2 = Cipher.getInstance("SM2", BC);
        sm2.init(Cipher.DECRYPT_MODE, entry.keys.getPrivate());
        Cipher sm4 = Cipher.getInstance("SM4/CBC/PKCS5Padding", BC);
        sm4.init(Cipher.DECRYPT_MODE, new SecretKeySpec(sm2.doFinal(wrapped), "SM4"), new IvParameterSpec(iv));
        JsonObject reply = new JsonObject();
        reply.addProperty("data", new String(sm4.doFinal(data), StandardCharsets.UTF_8));
        return reply;
    }

    private JsonObject r003(JsonObject r) {
        Entry entry = bySerial.get(required(r, "certSn").toUpperCase());
        boolean done = false;
        if (entry != null) {
            synchronized (entry) {
                String type = required(r, "applicationType");
                if ("5".equals(type) && !"revoked".equals(entry.state)) {
                    entry.state = "revoked";
                    done = true;
                } else if ("1".equals(type) && "active".equals(entry.state)) {
                    entry.state = "frozen";
                    done = true;
                } else if ("2".equals(type) && "frozen".equals(entry.state)) {
                    entry.state = "active";
                    done = true;
                }
            }
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("operationResult", done ? "1" : "0");
        return reply;
    }

    private JsonObject r009(JsonObject r) throws Exception {
        String p10 = required(r, "reqCert").replaceAll("-----[A-Z ]+-----|\\s", "");
        PKCS10CertificationRequest request = new PKCS10CertificationRequest(Base64.getDecoder().decode(p10));
        if (!request.isSignatureValid(new JcaContentVerifierProviderBuilder().setProvider(BC).build(request.getSubjectPublicKeyInfo()))) {
            throw new IllegalArgumentException("PKCS#10 signature does not verify");
        }
        X509Certificate certificate = issue(request.getSubject(), request.getSubjectPublicKeyInfo(), null).certificate;
        JsonObject reply = new JsonObject();
        reply.addProperty("signCertContent", Base64.getEncoder().encodeToString(certificate.getEncoded()));
        return reply;
    }

    private Entry issue(X500Name subject, SubjectPublicKeyInfo key, KeyPair keys) throws Exception {
        BigInteger serial = new BigInteger(64, RANDOM).add(BigInteger.ONE);
        Date now = new Date();
        X509Certificate certificate = new JcaX509CertificateConverter().setProvider(BC).getCertificate(
                new X509v3CertificateBuilder(caName, serial, now, new Date(now.getTime() + 365L * 86400000L), subject, key)
                        .build(new JcaContentSignerBuilder("SM3withSM2").setProvider(BC).build(caKeys.getPrivate())));
        Entry entry = new Entry(certificate, keys);
        bySerial.put(serial(certificate), entry);
        return entry;
    }

    private Entry find(String name, String serial) {
        Entry entry = null;
        if (name != null) {
            entry = byName.get(name);
            Matcher built = BUILT_NAME.matcher(name);
            if (entry == null && built.matches()) {
                serial = built.group(1);
            }
        }
        if (entry == null && serial != null) {
            entry = bySerial.get(serial.toUpperCase());
        }
        if (entry == null) {
            throw new IllegalArgumentException("certificate not found: " + name + "/" + serial);
        }
        return entry;
    }

    private Entry privateKey(Entry entry) {
        if (entry.keys == null) {
            throw new IllegalArgumentException("no private key held for this certificate");
        }
        return entry;
    }

    private static byte[] digest(JsonObject r) {
        if (!"1".equals(text(r, "hashFlag"))) {
            throw new IllegalArgumentException("only hashFlag 1 (an SM3 digest in data) is served");
        }
        byte[] e = Hex.decode(required(r, "data"));
        if (e.length != 32) {
            throw new IllegalArgumentException("data must be a 32-byte SM3 digest");
        }
        return e;
    }

    private static JsonObject publicKey(Entry entry) {
        JsonObject reply = new JsonObject();
        reply.addProperty("pkValue", pkValue(entry.certificate.getPublicKey()));
        return reply;
    }

    private static JsonObject sign(byte[] der) {
        JsonObject reply = new JsonObject();
        reply.addProperty("sign", Base64.getEncoder().encodeToString(der));
        return reply;
    }

    private static String pkValue(PublicKey key) {
        return Hex.toHexString(((BCECPublicKey) key).getQ().getEncoded(false)).toUpperCase();
    }

    private static String serial(X509Certificate certificate) {
        return certificate.getSerialNumber().toString(16).toUpperCase();
    }

    private static X509Certificate parse(String base64) throws Exception {
        return (X509Certificate) CertificateFactory.getInstance("X.509", BC)
                .generateCertificate(new ByteArrayInputStream(Base64.getDecoder().decode(base64)));
    }

    private static KeyPair sm2KeyPair() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC", BC);
        generator.initialize(new ECGenParameterSpec("sm2p256v1"), RANDOM);
        return generator.generateKeyPair();
    }

    private static String text(JsonObject r, String name) {
        JsonElement value = r.get(name);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static String required(JsonObject r, String name) {
        String value = text(r, name);
        if (value == null || value.isEmpty()) {
            throw new IllegalArgumentException(name + " is required");
        }
        return value;
    }
}
