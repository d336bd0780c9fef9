package cn.lanriza.api.kms.service;

import cn.lanriza.api.kmip.KMIPOperator;
import cn.lanriza.api.kmip.enumeration.CryptographicAlgorithm;
import cn.lanriza.api.kmip.enumeration.CryptographicUsageMask;
import cn.lanriza.api.kmip.enumeration.LinkType;
import cn.lanriza.api.kmip.enumeration.ObjectType;
import cn.lanriza.api.kmip.enumeration.RevocationReasonCode;
import cn.lanriza.api.kmip.enumeration.Tag;
import cn.lanriza.api.kmip.enumeration.WrappingMethod;
import cn.lanriza.api.kmip.message.RequestPayloadCreate;
import cn.lanriza.api.kmip.message.RequestPayloadDestroy;
import cn.lanriza.api.kmip.message.RequestPayloadGet;
import cn.lanriza.api.kmip.message.RequestPayloadGetAttribute;
import cn.lanriza.api.kmip.message.RequestPayloadReKey;
import cn.lanriza.api.kmip.message.RequestPayloadRegister;
import cn.lanriza.api.kmip.message.RequestPayloadRevoke;
import cn.lanriza.api.kmip.message.ResponsePayloadCreate;
import cn.lanriza.api.kmip.message.ResponsePayloadGet;
import cn.lanriza.api.kmip.message.ResponsePayloadGetAttribute;
import cn.lanriza.api.kmip.message.ResponsePayloadReKey;
import cn.lanriza.api.kmip.message.ResponsePayloadRegister;
import cn.lanriza.api.kmip.object.EncryptionKeyInformation;
import cn.lanriza.api.kmip.object.KeyWrappingSpecification;
import cn.lanriza.api.kmip.object.RevocationReason;
import cn.lanriza.api.kmip.object.attribute.Attribute;
import cn.lanriza.api.kmip.object.attribute.TemplateAttributes;
import cn.lanriza.api.kmip.object.managed.PublicKey;
import cn.lanriza.api.kmip.object.material.ByteStringKeyMaterial;
import cn.lanriza.api.kms.UnionKMSClient;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.time.Instant;
import java.util.Collection;
import java.util.HashSet;
import java.util.Optional;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.jcajce.provider.asymmetric.ec.BCECPublicKey;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.util.io.pem.PemObject;
import org.bouncycastle.util.io.pem.PemReader;

/**
 * Runs SM4 key lifecycle calls through one KMIP operator: create, revoke, re-key, and export
 * wrapped under an SM2 public key.
 */
public class SymmetricKeyService {

    /**
     * One provider instance is passed explicitly to the certificate factory and converter, so it
     * need not be registered globally.
     */
    private static final BouncyCastleProvider PROVIDER = new BouncyCastleProvider();

    private final KMIPOperator operator;

    public SymmetricKeyService(UnionKMSClient client) {
        operator = client.createKMIPOperator();
    }

    /**
     * Create a sm4 key.
     *
     * @return sm4 key unique identifier.
     */
    public String createSM4Key() {
        // Only Export usage is requested here. The overload with a deactivation date also grants
        // Wrap_Key and Unwrap_Key.
        ResponsePayloadCreate payloadCreate = operator.create(
                new RequestPayloadCreate()
                        .set(ObjectType.Symmetric_Key)
                        .set(new TemplateAttributes()
                                .set(CryptographicAlgorithm.SM4_GM)
                                .setCryptographicLength(128)
                                .set(CryptographicUsageMask.Export))
        );
        return payloadCreate.getUniqueIdentifier();
    }

    /**
     * Create a sm4 key with specified deactivation date.
     *
     * @param deactivationDate key deactivation date
     * @return sm4 key unique identifier
     */
    public String createSM4Key(Instant deactivationDate) {
        // The activation date comes from the client clock at request time. The deactivation date
        // is sent as given, with no check that it lies after it.
        ResponsePayloadCreate payloadCreate = operator.create(
                new RequestPayloadCreate()
                        .set(ObjectType.Symmetric_Key)
                        .set(new TemplateAttributes()
                                .set(CryptographicAlgorithm.SM4_GM)
                                .setCryptographicLength(128)
                                .set(CryptographicUsageMask.Export, CryptographicUsageMask.Wrap_Key, CryptographicUsageMask.Unwrap_Key)
                                .setActivationDate(Instant.now())
                                .setDeactivationDate(deactivationDate))
        );
        return payloadCreate.getUniqueIdentifier();
    }

    /**
     * Revoke key with reason superseded.
     *
     * @param identifier key unique identifier
     */
    public void revoke(String identifier) {
        operator.revoke(
                new RequestPayloadRevoke()
                        .setUniqueIdentifier(identifier)
                        .set(new RevocationReason()
                                .setRevocationReasonCode(RevocationReasonCode.Superseded)));
    }

    /**
     * Revoke key with revocationReason.
     *
     * @param identifier       key unique identifier
     * @param revocationReason revocation reason
     */
    public void revoke(String identifier, RevocationReason revocationReason) {
        operator.revoke(
                new RequestPayloadRevoke()
                        .setUniqueIdentifier(identifier)
                        .set(revocationReason));
    }

    /**
     * Update sm4 key with new sm4 key.
     *
     * @param identifier sm4 key unique identifier
     * @return the already linked replacement key or a new re-keyed key
     */
    public String update(String identifier) {
        // If the key already carries a replacement link, that key is returned and no new re-key
        // request is sent.
        return updatedKey(identifier).orElseGet(() -> {
            ResponsePayloadReKey payloadReKey = operator.reKey(
                    new RequestPayloadReKey()
                            .setUniqueIdentifier(identifier)
            );
            return payloadReKey.getUniqueIdentifier();
        });
    }

    /**
     * Export the sm4 key with the sm2 public key in a pem encoded pkcs#7 certificate chain.
     * <p>
     * The leaf certificate of the chain (the one that issued no other certificate) is used.
     *
     * @param identifier          sm4 key unique identifier
     * @param p7bOrPemCertificate pem encoded pkcs#7 certificate chain
     * @return sm4 key encrypted by the sm2 public key
     */
    public byte[] exportSM4KeyWithSM2P7B(String identifier, String p7bOrPemCertificate) {
        try {
            // Only the first PEM block is read. If the text holds none, readPemObject returns null
            // and the next line throws NullPointerException, which this catch does not handle.
            PemReader pemReader = new PemReader(new InputStreamReader(new ByteArrayInputStream(p7bOrPemCertificate.getBytes())));
            PemObject pemObject = pemReader.readPemObject();
            byte[] pkcs7 = pemObject.getContent();
            CMSSignedData signedData = new CMSSignedData(pkcs7);
            // A null selector matches every certificate in the store.
            Collection<X509CertificateHolder> certificates = signedData.getCertificates().getMatches(null);
            // A certificate whose subject never appears as an issuer signed nothing in the chain,
            // so it is the leaf. Example: root R (issuer R), intermediate I (issuer R), leaf L
            // (issuer I) gives issuers {R, I}, and only L's subject is outside that set.
            HashSet<X500Name> issuers = new HashSet<>();
            for (X509CertificateHolder certificate : certificates) {
                issuers.add(certificate.getIssuer());
            }
            // The first leaf in store order wins if there are several.
            for (X509CertificateHolder holder : certificates) {
                if (!issuers.contains(holder.getSubject())) {
                    X509Certificate certificate = new JcaX509CertificateConverter().setProvider(PROVIDER).getCertificate(holder);
                    return exportSM4KeyWithSM2Cert(identifier, certificate);
                }
            }
            // Reached for an empty store, or when every subject is also an issuer, such as a
            // single self-signed certificate. This exception is not in the catch list below, so it
            // leaves with its own message.
            throw new RuntimeException("Illegal certificate chain");
        } catch (GeneralSecurityException | CMSException | IOException e) {
            throw new RuntimeException("Parse certificate failed", e);
        }
    }

    /**
     * Export the sm4 key with the sm2 public key in the pem or der format certificate.
     *
     * @param identifier sm4 key unique identifier
     * @param pem        certificate in pem format
     * @return sm4 key encrypted by the sm2 public key
     */
    public byte[] exportSM4KeyWithSM2Cert(String identifier, String pem) {
        try {
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509", PROVIDER);
            Certificate certificate = certificateFactory.generateCertificate(new ByteArrayInputStream(pem.getBytes(StandardCharsets.UTF_8)));
            return exportSM4KeyWithSM2Cert(identifier, certificate);
        } catch (GeneralSecurityException e) {
            throw new RuntimeException("Parse certificate failed", e);
        }
    }

    /**
     * Export the sm4 key with the sm2 public key in the parsed certificate.
     *
     * @param identifier  sm4 key unique identifier
     * @param certificate parsed certificate
     * @return sm4 key encrypted by the sm2 public key
     */
    public byte[] exportSM4KeyWithSM2Cert(String identifier, Certificate certificate) {
        // The cast needs an EC key object from BouncyCastle. A certificate parsed by another
        // provider, or one holding a non-EC key, throws ClassCastException.
        BCECPublicKey publicKey = (BCECPublicKey) certificate.getPublicKey();
        // The uncompressed point encoding is 0x04 followed by X and Y, which is 65 bytes for a
        // 256-bit curve.
        return exportSM4KeyWithSM2PublicKey(identifier, publicKey.getQ().getEncoded(false));
    }

    /**
     * Export sm4 key wrapped by sm2 public key.
     *
     * <p>
     * The sm2 public key is registered temporarily and destroyed after the wrapped key is fetched.
     *
     * @param keyIdentifier sm4 key unique identifier
     * @param publicKey     sm2 publicKey
     * @return sm4 key encrypted by the sm2 public key
     */
    public byte[] exportSM4KeyWithSM2PublicKey(String keyIdentifier, byte[] publicKey) {
        // Every export registers a fresh public key object on the server, and it is destroyed
        // below.
        ResponsePayloadRegister register = operator.register(
                new RequestPayloadRegister()
                        .set(ObjectType.Public_Key)
                        .set(new TemplateAttributes()
                                .set(CryptographicUsageMask.Wrap_Key)
                                .set(CryptographicAlgorithm.SM2_GM))
                        .set(PublicKey.createWithSM2PublicKey(publicKey)));
        String publicKeyId = register.getUniqueIdentifier();
        // The Encrypt wrapping specification makes the server return the key material encrypted
        // under the registered public key, not in plain form.
        ByteStringKeyMaterial keyMaterial;
        try {
            ResponsePayloadGet payloadGet = operator.get(
                    new RequestPayloadGet()
                            .setUniqueIdentifier(keyIdentifier)
                            .set(new KeyWrappingSpecification()
                                    .set(WrappingMethod.Encrypt)
                                    .set(new EncryptionKeyInformation()
                                            .setUniqueIdentifier(publicKeyId)))
            );
            keyMaterial = (ByteStringKeyMaterial) payloadGet.getSymmetricKey().getKeyBlock().getKeyValue().getKeyMaterial();
        } finally {
            // Destroy must come after get, because get refers to publicKeyId; it runs even when
            // get or the cast throws.
            operator.destroy(
                    new RequestPayloadDestroy()
                            .setUniqueIdentifier(publicKeyId)
            );
        }
        return keyMaterial.asByteString();
    }

    /**
     * When updateKey is set, the export and the returned kid both use the replacement identifier,
     * not the one passed in.
     */
    public Key exportSM4KeyWithSM2Cert(String identifier, String pem, boolean updateKey) {
        if (updateKey) {
            identifier = update(identifier);
        }
        byte[] encryptedKey = exportSM4KeyWithSM2Cert(identifier, pem);
        return new Key()
                .setKid(identifier)
                .setEncryptedKey(encryptedKey);
    }

    /**
     * Empty when there is no Link attribute, or when the link is not a Replacement_Object_Link.
     */
    Optional<String> updatedKey(String identifier) {
        ResponsePayloadGetAttribute attribute = operator.getAttributes(
                new RequestPayloadGetAttribute()
                        .setUniqueIdentifier(identifier)
                        .addAttributeName(Tag.Link.getName())
        );
        return attribute.getAttribute(Tag.Link)
                .map(Attribute::getAttributeValue)
                .map(item -> {
                    if (item.get(Tag.Link_Type).asEnumeration() == LinkType.Replacement_Object_Link) {
                        return item.get(Tag.Linked_Object_Identifier).asTextString();
                    }
                    // Optional.map turns this null into an empty Optional.
                    return null;
                });
    }
}
