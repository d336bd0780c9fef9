/*
 * Wraps one KMIPOperator with methods that each build KMIP request payloads, send them through it,
 * and read identifiers, key bytes, ciphertext or a verification result from the responses. Keys
 * live on the server and are referred to only by the unique identifier strings that the create and
 * generate methods return, so those calls come before activate, export, encrypt, sign or verify on
 * the same ids. The envelope pair chains calls: encryptWithEnvelope creates a session key, gets it
 * wrapped under a public key, then encrypts with it; decryptWithEnvelope registers that wrapped
 * key, activates it, then decrypts. The operator passed to the constructor is the only state.
 */
package cn.lanriza.api.kms.service;

import cn.lanriza.api.kmip.KMIPOperator;
import cn.lanriza.api.kmip.enumeration.BlockCipherMode;
import cn.lanriza.api.kmip.enumeration.CryptographicAlgorithm;
import cn.lanriza.api.kmip.enumeration.CryptographicUsageMask;
import cn.lanriza.api.kmip.enumeration.DigitalSignatureAlgorithm;
import cn.lanriza.api.kmip.enumeration.KeyFormatType;
import cn.lanriza.api.kmip.enumeration.ObjectType;
import cn.lanriza.api.kmip.enumeration.PaddingMethod;
import cn.lanriza.api.kmip.enumeration.RecommendedCurve;
import cn.lanriza.api.kmip.enumeration.Tag;
import cn.lanriza.api.kmip.enumeration.ValidityIndicator;
import cn.lanriza.api.kmip.enumeration.WrappingMethod;
import cn.lanriza.api.kmip.item.BooleanItem;
import cn.lanriza.api.kmip.item.StructureItem;
import cn.lanriza.api.kmip.item.TextStringItem;
import cn.lanriza.api.kmip.message.RequestPayloadActive;
import cn.lanriza.api.kmip.message.RequestPayloadCreate;
import cn.lanriza.api.kmip.message.RequestPayloadCreateKeyPair;
import cn.lanriza.api.kmip.message.RequestPayloadDecrypt;
import cn.lanriza.api.kmip.message.RequestPayloadEncrypt;
import cn.lanriza.api.kmip.message.RequestPayloadGet;
import cn.lanriza.api.kmip.message.RequestPayloadRegister;
import cn.lanriza.api.kmip.message.RequestPayloadSign;
import cn.lanriza.api.kmip.message.RequestPayloadVerify;
import cn.lanriza.api.kmip.message.ResponsePayloadCreate;
import cn.lanriza.api.kmip.message.ResponsePayloadCreateKeyPair;
import cn.lanriza.api.kmip.message.ResponsePayloadDecrypt;
import cn.lanriza.api.kmip.message.ResponsePayloadEncrypt;
import cn.lanriza.api.kmip.message.ResponsePayloadGet;
import cn.lanriza.api.kmip.message.ResponsePayloadRegister;
import cn.lanriza.api.kmip.message.ResponsePayloadSign;
import cn.lanriza.api.kmip.message.ResponsePayloadVerify;
import cn.lanriza.api.kmip.object.CryptographicDomainParameters;
import cn.lanriza.api.kmip.object.CryptographicParameters;
import cn.lanriza.api.kmip.object.EncryptionKeyInformation;
import cn.lanriza.api.kmip.object.KeyBlock;
import cn.lanriza.api.kmip.object.KeyValue;
import cn.lanriza.api.kmip.object.KeyWrappingData;
import cn.lanriza.api.kmip.object.KeyWrappingSpecification;
import cn.lanriza.api.kmip.object.attribute.CommonTemplateAttributes;
import cn.lanriza.api.kmip.object.attribute.PrivateKeyTemplateAttributes;
import cn.lanriza.api.kmip.object.attribute.PublicKeyTemplateAttributes;
import cn.lanriza.api.kmip.object.attribute.TemplateAttributes;
import cn.lanriza.api.kmip.object.managed.SymmetricKey;
import cn.lanriza.api.kmip.object.material.ByteStringKeyMaterial;
import cn.lanriza.api.kmip.object.material.Material;
import cn.lanriza.api.kms.KeyPairIdentify;

import java.time.Instant;
import java.util.Objects;

public class EoptolinkSecurityService {

    /**
     * Every method sends its requests through this one operator; nothing else is stored between
     * calls.
     */
    private final KMIPOperator operator;

    public EoptolinkSecurityService(KMIPOperator operator) {
        this.operator = operator;
    }

    /**
     * Unlike the ECDSA and PQC pairs, this pair also carries Encrypt and Wrap_Key on the public
     * half and Decrypt and Unwrap_Key on the private half. That matches the wrapping by public key
     * in encryptWithEnvelope and the unwrapping by private key in decryptWithEnvelope.
     */
    public KeyPairIdentify generateSM2KeyPair() {
        ResponsePayloadCreateKeyPair keyPair = operator.createKeyPair(new RequestPayloadCreateKeyPair()
                .set(new CommonTemplateAttributes()
                        .set(CryptographicAlgorithm.SM2_GM)
                        .set(new CryptographicDomainParameters()
                                .set(RecommendedCurve.SM2_GM)
                        ).asCommon()
                )
                .set(new PublicKeyTemplateAttributes()
                        .set(CryptographicUsageMask.Verify, CryptographicUsageMask.Export, CryptographicUsageMask.Encrypt, CryptographicUsageMask.Wrap_Key)
                        .asPublicKey()
                )
                .set(new PrivateKeyTemplateAttributes()
                        .set(CryptographicUsageMask.Sign, CryptographicUsageMask.Export, CryptographicUsageMask.Decrypt, CryptographicUsageMask.Unwrap_Key)
                        .asPrivateKey()
                )
        );
        // The public id goes first and the private id second; activateKeyPair reads them back
        // through publicKey() and privateKey().
        return new KeyPairIdentify(keyPair.getPublicKeyUniqueIdentifier(), keyPair.getPrivateKeyUniqueIdentifier());
    }

    /**
     * The curve is passed straight into the domain parameters without a check, and both halves get
     * only signing or verifying plus Export.
     */
    public KeyPairIdentify generateECCKeyPair(RecommendedCurve curve) {
        ResponsePayloadCreateKeyPair keyPair = operator.createKeyPair(new RequestPayloadCreateKeyPair()
                .set(new CommonTemplateAttributes()
                        .set(CryptographicAlgorithm.ECDSA)
                        .set(new CryptographicDomainParameters()
                                .set(curve)
                        ).asCommon()
                )
                .set(new PublicKeyTemplateAttributes()
                        .set(CryptographicUsageMask.Verify, CryptographicUsageMask.Export)
                        .asPublicKey()
                )
                .set(new PrivateKeyTemplateAttributes()
                        .set(CryptographicUsageMask.Sign, CryptographicUsageMask.Export)
                        .asPrivateKey()
                )
        );
        return new KeyPairIdentify(keyPair.getPublicKeyUniqueIdentifier(), keyPair.getPrivateKeyUniqueIdentifier());
    }

    /**
     * No activation date is set here, so under KMIP the key starts Pre-Active; call active with
     * the returned id before using it. The overload below sets the dates instead.
     */
    public String createSymmetricKey(CryptographicAlgorithm algorithm, int bits) {
        ResponsePayloadCreate payloadCreate = operator.create(new RequestPayloadCreate()
                .set(ObjectType.Symmetric_Key)
                .set(new TemplateAttributes()
                        .set(algorithm)
                        .setCryptographicLength(bits)
                        .set(CryptographicUsageMask.Export, CryptographicUsageMask.Encrypt, CryptographicUsageMask.Decrypt)
                )
        );
        return payloadCreate.getUniqueIdentifier();
    }

    /**
     * The activation date is the local clock at call time, so the key is usable from now until
     * deactivationDate. For example, now plus one day gives a one-day window.
     */
    public String createSymmetricKey(CryptographicAlgorithm algorithm, int bits, Instant deactivationDate) {
        ResponsePayloadCreate payloadCreate = operator.create(new RequestPayloadCreate()
                .set(ObjectType.Symmetric_Key)
                .set(new TemplateAttributes()
                        .set(algorithm)
                        .setCryptographicLength(bits)
                        .set(CryptographicUsageMask.Export, CryptographicUsageMask.Encrypt, CryptographicUsageMask.Decrypt)
                        .setActivationDate(Instant.now())
                        .setDeactivationDate(deactivationDate)
                )
        );
        return payloadCreate.getUniqueIdentifier();
    }

    /**
     * Moves a single object to Active; decryptWithEnvelope uses it on the session key it has just
     * registered.
     */
    public void active(String identify) {
        operator.activate(new RequestPayloadActive().setUniqueIdentifier(identify));
    }

    /**
     * Asking for Raw format is what makes the material come back as a byte string; if the server
     * returns another material type, the cast throws ClassCastException.
     */
    public byte[] exportSymmetricKey(String identify) {
        ResponsePayloadGet payloadGet = operator.get(new RequestPayloadGet()
                .setUniqueIdentifier(identify)
                .set(KeyFormatType.Raw)
        );
        Material material = payloadGet.getSymmetricKey().getKeyBlock().getKeyValue().getKeyMaterial();
        return ((ByteStringKeyMaterial) material).asByteString();
    }

    /**
     * The public half is activated first; if that call throws, the private half is never
     * attempted.
     */
    public void activateKeyPair(KeyPairIdentify identify) {
        operator.activate(new RequestPayloadActive().setUniqueIdentifier(identify.publicKey()));
        operator.activate(new RequestPayloadActive().setUniqueIdentifier(identify.privateKey()));
    }

    /**
     * 根据私钥id获取PKCS#8格式的私钥
     *
     * @param privateKeyId 私钥id
     * @return 私钥
     */
    public byte[] getPrivateKeyWithPKCS8(String privateKeyId) {
        ResponsePayloadGet payloadGet = operator.get(new RequestPayloadGet()
                .setUniqueIdentifier(privateKeyId)
                .set(KeyFormatType.PKCS8)
        );
        // The private key must come back as ByteStringKeyMaterial holding the PKCS#8 encoding, or
        // the cast fails.
        Material material = payloadGet.getPrivateKey().getKeyBlock().getKeyValue().getKeyMaterial();
        return ((ByteStringKeyMaterial) material).asByteString();
    }

    /**
     * 根据公钥id获取X509格式的公钥
     *
     * @param publicKeyId 公钥id
     * @return 公钥
     */
    public byte[] getPublicKeyWithX509(String publicKeyId) {
        ResponsePayloadGet payloadGet = operator.get(new RequestPayloadGet()
                .setUniqueIdentifier(publicKeyId)
                .set(KeyFormatType.X509)
        );
        Material material = payloadGet.getPublicKey().getKeyBlock().getKeyValue().getKeyMaterial();
        return ((ByteStringKeyMaterial) material).asByteString();
    }

    /**
     * 根据公钥id获取RAW格式的公钥
     *
     * @param publicKeyId 公钥id
     * @return 公钥
     */
    public byte[] getPublicKeyWithRAW(String publicKeyId) {
        ResponsePayloadGet payloadGet = operator.get(new RequestPayloadGet()
                .setUniqueIdentifier(publicKeyId)
                .set(KeyFormatType.Raw)
        );
        Material material = payloadGet.getPublicKey().getKeyBlock().getKeyValue().getKeyMaterial();
        return ((ByteStringKeyMaterial) material).asByteString();
    }

    /**
     * A null mode or padding is left out of the request rather than sent. setRandomIV(true) asks
     * the server to generate the IV, which comes back beside the ciphertext in CipherContext and
     * must be kept for decrypt. The final indicator makes this a single-shot operation over the
     * whole data.
     */
    public CipherContext encrypt(String kid, BlockCipherMode mode, PaddingMethod padding, byte[] data) {
        CryptographicParameters parameters = new CryptographicParameters();
        if (Objects.nonNull(mode)) {
            parameters.set(mode);
        }
        if (Objects.nonNull(padding)) {
            parameters.set(padding);
        }
        parameters.setRandomIV(true);
        ResponsePayloadEncrypt payloadEncrypt = operator.encrypt(new RequestPayloadEncrypt()
                .setUniqueIdentifier(kid)
                .set(parameters)
                .setData(data)
                .setFinalIndicator(true)
        );
        return new CipherContext(payloadEncrypt.getData(), payloadEncrypt.getIVCounterNonce());
    }

    /**
     * Pass the IV returned by encrypt; a null iv is left out, as for a mode that takes none. Mode
     * and padding must match those used to encrypt.
     */
    public byte[] decrypt(String kid, BlockCipherMode mode, PaddingMethod padding, byte[] data, byte[] iv) {
        CryptographicParameters parameters = new CryptographicParameters();
        if (Objects.nonNull(mode)) {
            parameters.set(mode);
        }
        if (Objects.nonNull(padding)) {
            parameters.set(padding);
        }
        RequestPayloadDecrypt payload = new RequestPayloadDecrypt()
                .setUniqueIdentifier(kid)
                .set(parameters)
                .setData(data);
        if (Objects.nonNull(iv)) {
            payload.setIVCounterNonce(iv);
        }
        payload.setFinalIndicator(true);
        ResponsePayloadDecrypt payloadDecrypt = operator.decrypt(payload);
        return payloadDecrypt.getData();
    }

    /**
     * Three operator calls in order: Create a session key tagged with the custom attribute
     * x-CreateSessionKey set to true; Get that key wrapped by Encrypt under publicKeyId, for
     * example a public id from generateSM2KeyPair; then Encrypt the data with the session key and
     * a server-generated IV.
     */
    public EnvelopeContext encryptWithEnvelope(String publicKeyId, CryptographicAlgorithm symmetricAlgorithm, int bits, BlockCipherMode mode, PaddingMethod padding, byte[] data) {
        // 创建对称密钥
        ResponsePayloadCreate sessionKey = operator.create(new RequestPayloadCreate()
                .set(ObjectType.Symmetric_Key)
                .set((TemplateAttributes) new TemplateAttributes()
                        .set(symmetricAlgorithm)
                        .setCryptographicLength(bits)
                        .set(CryptographicUsageMask.Encrypt, CryptographicUsageMask.Decrypt)
                        .add(StructureItem.create(Tag.Attribute)
                                .add(TextStringItem.create(Tag.Attribute_Name, "x-CreateSessionKey"))
                                .add(BooleanItem.create(Tag.Attribute_Value, true)))
                )
        );
        // 导出对称密钥
        ResponsePayloadGet encryptedKey = operator.get(new RequestPayloadGet()
                .setUniqueIdentifier(sessionKey.getUniqueIdentifier())
                .set(new KeyWrappingSpecification()
                        .set(WrappingMethod.Encrypt)
                        .set(new EncryptionKeyInformation()
                                .setUniqueIdentifier(publicKeyId)
                        ))
        );
        // This is the session key as wrapped under the public key, not its plain bytes.
        ByteStringKeyMaterial material = (ByteStringKeyMaterial) encryptedKey.getSymmetricKey().getKeyBlock().getKeyValue().getKeyMaterial();
        byte[] encryptedSessionKey = material.asByteString();

        // 数据加密
        RequestPayloadEncrypt payload = new RequestPayloadEncrypt()
                .setUniqueIdentifier(sessionKey.getUniqueIdentifier())
                .set(new CryptographicParameters().set(mode).set(padding).setRandomIV(true))
                .setData(data)
                .setFinalIndicator(true);
        ResponsePayloadEncrypt payloadEncrypt = operator.encrypt(payload);

        // The wrapped key, ciphertext and IV go in this order; decryptWithEnvelope takes them back
        // as encryptedKey, encryptedData and iv.
        return new EnvelopeContext(encryptedSessionKey, payloadEncrypt.getData(), payloadEncrypt.getIVCounterNonce());
    }

    /**
     * symmetricAlgorithm and bits must be the values used in encryptWithEnvelope, because Register
     * declares them for the wrapped key. KeyWrappingData naming unwrapPrivateKeyId tells the
     * server which key unwrapped the material. Each call registers a new session-key object.
     */
    public byte[] decryptWithEnvelope(String unwrapPrivateKeyId, CryptographicAlgorithm symmetricAlgorithm, int bits, BlockCipherMode mode, PaddingMethod padding, byte[] encryptedKey, byte[] encryptedData, byte[] iv) {
        // 导入对称密钥
        ResponsePayloadRegister registeredSessionKey = operator.register(new RequestPayloadRegister()
                .set(ObjectType.Symmetric_Key)
                .set(new TemplateAttributes()
                        .set(CryptographicUsageMask.Encrypt, CryptographicUsageMask.Decrypt)
                )
                .set(new SymmetricKey()
                        .set(new KeyBlock()
                                .set(KeyFormatType.Raw)
                                .setKeyValue(new KeyValue().setKeyMaterial(encryptedKey))
                                .set(symmetricAlgorithm)
                                .setCryptographicLength(bits)
                                .set(new KeyWrappingData()
                                        .set(WrappingMethod.Encrypt)
                                        .set(new EncryptionKeyInformation()
                                                .setUniqueIdentifier(unwrapPrivateKeyId)
                                        ))
                        )
                )
        );

        // Under KMIP a registered object is not Active unless activated, so the decrypt that
        // follows depends on this step.
        active(registeredSessionKey.getUniqueIdentifier());

        // 数据解密
        RequestPayloadDecrypt payload = new RequestPayloadDecrypt()
                .setUniqueIdentifier(registeredSessionKey.getUniqueIdentifier())
                .set(new CryptographicParameters().set(mode).set(padding))
                .setData(encryptedData);
        // A null IV is left out of the request, as in decrypt above.
        if (Objects.nonNull(iv)) {
            payload.setIVCounterNonce(iv);
        }
        payload.setFinalIndicator(true);
        ResponsePayloadDecrypt payloadDecrypt = operator.decrypt(payload);
        return payloadDecrypt.getData();
    }

    /**
     * The algorithm goes in CryptographicParameters; only the private key id and data go with it.
     */
    public byte[] sign(String privateKeyId, byte[] data, DigitalSignatureAlgorithm algorithm) {
        ResponsePayloadSign payloadSign = operator.sign(new RequestPayloadSign()
                .setUniqueIdentifier(privateKeyId)
                .set(new CryptographicParameters()
                        .set(algorithm)
                )
                .setData(data)
        );
        return payloadSign.getSignatureData();
    }

    public boolean verify(String publicKeyId, byte[] data, byte[] sign, DigitalSignatureAlgorithm algorithm) {
        ResponsePayloadVerify payloadVerify = operator.signatureVerify(new RequestPayloadVerify()
                .setUniqueIdentifier(publicKeyId)
                .set(new CryptographicParameters()
                        .set(algorithm)
                )
                .setData(data)
                .setSignatureData(sign)
        );
        // Only ValidityIndicator.Valid yields true; Invalid, Unknown or a null indicator all give
        // false.
        return payloadVerify.getValidityIndicator() == ValidityIndicator.Valid;
    }

    /**
     * No domain parameters are sent, only the algorithm. The usage masks are the same as for the
     * ECDSA pair.
     */
    public KeyPairIdentify generatePQCSignatureKeyPair(CryptographicAlgorithm algorithm) {
        ResponsePayloadCreateKeyPair keyPair = operator.createKeyPair(new RequestPayloadCreateKeyPair()
                .set(new CommonTemplateAttributes()
                        .set(algorithm)
                        .asCommon()
                )
                .set(new PublicKeyTemplateAttributes()
                        .set(CryptographicUsageMask.Verify, CryptographicUsageMask.Export)
                        .asPublicKey()
                )
                .set(new PrivateKeyTemplateAttributes()
                        .set(CryptographicUsageMask.Sign, CryptographicUsageMask.Export)
                        .asPrivateKey()
                )
        );
        return new KeyPairIdentify(keyPair.getPublicKeyUniqueIdentifier(), keyPair.getPrivateKeyUniqueIdentifier());
    }

    /**
     * Unlike sign, the request has no CryptographicParameters, just the key id and the data.
     */
    public byte[] signWithPQC(String privateKeyId, byte[] data) {
        ResponsePayloadSign payloadSign = operator.sign(new RequestPayloadSign()
                .setUniqueIdentifier(privateKeyId)
                .setData(data)
        );
        return payloadSign.getSignatureData();
    }

    public boolean verifyWithPQC(String publicKeyId, byte[] data, byte[] sign) {
        ResponsePayloadVerify payloadVerify = operator.signatureVerify(new RequestPayloadVerify()
                .setUniqueIdentifier(publicKeyId)
                .setData(data)
                .setSignatureData(sign)
        );
        // True only for Valid, as in verify above.
        return payloadVerify.getValidityIndicator() == ValidityIndicator.Valid;
    }

}
