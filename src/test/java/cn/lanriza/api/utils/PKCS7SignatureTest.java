/*
 * Checks PKCS7Signature.verify on detached CMS signatures built with Bouncy Castle. It also checks
 * that SM3.DigestForSM2SignWithPK computes the value an SM2 signer actually signs. Signatures are
 * made on the fly with fresh keys and a self-signed certificate, so no fixed test data is needed.
 * The SM2 case signs with the low-level signer, decodes r and s, and recomputes the verification
 * equation by hand using the digest from SM3.
 */
package cn.lanriza.api.utils;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ParametersWithID;
import org.bouncycastle.crypto.signers.SM2Signer;
import org.bouncycastle.crypto.signers.StandardDSAEncoding;
import org.bouncycastle.jcajce.provider.asymmetric.ec.BCECPrivateKey;
import org.bouncycastle.jcajce.provider.asymmetric.ec.BCECPublicKey;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.math.ec.ECPoint;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.junit.jupiter.api.Test;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.spec.ECGenParameterSpec;
import java.util.Date;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class PKCS7SignatureTest {

    private static final BouncyCastleProvider BC = new BouncyCastleProvider();
    /**
     * The user ID passed both to the SM2 signer and to the SM3 digest; the two must match for the
     * final check to hold.
     */
    private static final byte[] ID = "1234567812345678".getBytes(StandardCharsets.US_ASCII);

    private static KeyPair keyPair(String curve) throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC", BC);
        generator.initialize(new ECGenParameterSpec(curve));
        return generator.generateKeyPair();
    }

    /**
     * Builds a detached SignedData over the data. It uses a fresh key pair on the given curve, a
     * self-signed certificate under CN=signer valid for one day (86400000 ms), and one signer info
     * for that certificate. The certificate itself is embedded so the verifier can find the
     * signer's key. Passing false to generate leaves the content out, so the caller must supply
     * the data again to verify.
     */
    private static byte[] detachedSignature(String algorithm, String curve, byte[] data) throws Exception {
        KeyPair pair = keyPair(curve);
        ContentSigner signer = new JcaContentSignerBuilder(algorithm).setProvider(BC).build(pair.getPrivate());
        X500Name name = new X500Name("CN=signer");
        X509CertificateHolder cert = new JcaX509v3CertificateBuilder(name, BigInteger.ONE, new Date(),
                new Date(System.currentTimeMillis() + 86400000L), name, pair.getPublic()).build(signer);
        CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
        generator.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(
                new JcaDigestCalculatorProviderBuilder().setProvider(BC).build())
                .build(new JcaContentSignerBuilder(algorithm).setProvider(BC).build(pair.getPrivate()), cert));
        generator.addCertificate(cert);
        return generator.generate(new CMSProcessableByteArray(data), false).getEncoded();
    }

    @Test
    void verifiesDetachedSignaturesAndRejectsAlteredData() throws Exception {
        byte[] data = "payload".getBytes(StandardCharsets.UTF_8);
        byte[] sign = detachedSignature("SHA256withECDSA", "secp256r1", data);
        assertTrue(PKCS7Signature.verify(sign, data));
        // Altered data fails the message-digest attribute check, which surfaces as an exception.
        assertThrows(IllegalStateException.class, () -> PKCS7Signature.verify(sign, "payloaD".getBytes(StandardCharsets.UTF_8)));
        // Bytes that are not a CMS structure at all also end in IllegalStateException rather than
        // false.
        assertThrows(IllegalStateException.class, () -> PKCS7Signature.verify(new byte[]{1, 2, 3}, data));
    }

    @Test
    void signedDataWithoutSignersDoesNotVerify() throws Exception {
        byte[] data = "payload".getBytes(StandardCharsets.UTF_8);
        // SignedData with no signer infos; unlike the failure cases above, verify returns false
        // for it instead of throwing.
        byte[] unsigned = new CMSSignedDataGenerator().generate(new CMSProcessableByteArray(data), false).getEncoded();
        assertFalse(PKCS7Signature.verify(unsigned, data));
    }

    @Test
    void sm3DigestIsWhatTheSM2SignerSigns() throws Exception {
        KeyPair pair = keyPair("sm2p256v1");
        BCECPublicKey publicKey = (BCECPublicKey) pair.getPublic();
        org.bouncycastle.jce.spec.ECParameterSpec spec = publicKey.getParameters();
        ECDomainParameters domain = new ECDomainParameters(spec.getCurve(), spec.getG(), spec.getN());
        byte[] data = "message to sign".getBytes(StandardCharsets.UTF_8);

        SM2Signer signer = new SM2Signer();
        // SM2 signing with an ID hashes the ID, the curve parameters and the public key into a
        // prefix placed before the message, and DigestForSM2SignWithPK must reproduce that.
        signer.init(true, new ParametersWithID(new ECPrivateKeyParameters(((BCECPrivateKey) pair.getPrivate()).getD(), domain), ID));
        signer.update(data, 0, data.length);
        byte[] der = signer.generateSignature();
        // Decodes the DER sequence into [r, s].
        BigInteger[] rs = StandardDSAEncoding.INSTANCE.decode(domain.getN(), der);

        byte[] point = publicKey.getQ().getEncoded(false);
        byte[] e = new SM3().DigestForSM2SignWithPK(data, ID, point);
        // The digest must be the same whether the public key is given as the 65-byte uncompressed
        // point or as the 64 bytes of X and Y without the format byte. It must also match whether
        // the data comes as an array or as a stream.
        assertArrayEquals(e, new SM3().DigestForSM2SignWithPK(data, ID, java.util.Arrays.copyOfRange(point, 1, 65)));
        assertArrayEquals(e, new SM3().DigestForSM2SignWithPK(new java.io.ByteArrayInputStream(data), ID, point));

        // SM2 verification: r == (e + x1) mod n, where (x1, y1) = s*G + (r + s)*P.
        BigInteger n = domain.getN();
        ECPoint x1y1 = domain.getG().multiply(rs[1]).add(publicKey.getQ().multiply(rs[0].add(rs[1]).mod(n))).normalize();
        // e is read as an unsigned big-endian number, and rs[0] is r.
        assertEquals(rs[0], new BigInteger(1, e).add(x1y1.getAffineXCoord().toBigInteger()).mod(n));
    }
}
