/*
 * Runs SM4 encryption, SM2 signing and SM2 verification through a KMIP operator. The name-based
 * variants first resolve a key name to an identifier through locate, which caches identifiers per
 * name and object type in a TimedCache. Encryption sends a key derivation step and an encrypt step
 * together in one batch. Verification registers a temporary public key built from the given
 * coordinates, verifies against it, and then destroys it.
 */
package cn.lanriza.api.kms.service;

import cn.lanriza.api.kmip.KMIPOperator;
import cn.lanriza.api.kmip.enumeration.BlockCipherMode;
import cn.lanriza.api.kmip.enumeration.CryptographicAlgorithm;
import cn.lanriza.api.kmip.enumeration.CryptographicUsageMask;
import cn.lanriza.api.kmip.enumeration.DerivationMethod;
import cn.lanriza.api.kmip.enumeration.DigitalSignatureAlgorithm;
import cn.lanriza.api.kmip.enumeration.NameType;
import cn.lanriza.api.kmip.enumeration.ObjectType;
import cn.lanriza.api.kmip.enumeration.Operation;
import cn.lanriza.api.kmip.enumeration.PaddingMethod;
import cn.lanriza.api.kmip.enumeration.Tag;
import cn.lanriza.api.kmip.enumeration.ValidityIndicator;
import cn.lanriza.api.kmip.item.BooleanItem;
import cn.lanriza.api.kmip.message.RequestBatchItem;
import cn.lanriza.api.kmip.message.RequestPayloadDeriveKey;
import cn.lanriza.api.kmip.message.RequestPayloadDestroy;
import cn.lanriza.api.kmip.message.RequestPayloadEncrypt;
import cn.lanriza.api.kmip.message.RequestPayloadLocate;
import cn.lanriza.api.kmip.message.RequestPayloadRegister;
import cn.lanriza.api.kmip.message.RequestPayloadSign;
import cn.lanriza.api.kmip.message.RequestPayloadVerify;
import cn.lanriza.api.kmip.message.ResponseBatchItem;
import cn.lanriza.api.kmip.message.ResponsePayloadEncrypt;
import cn.lanriza.api.kmip.message.ResponsePayloadLocate;
import cn.lanriza.api.kmip.message.ResponsePayloadRegister;
import cn.lanriza.api.kmip.message.ResponsePayloadSign;
import cn.lanriza.api.kmip.message.ResponsePayloadVerify;
import cn.lanriza.api.kmip.object.CryptographicParameters;
import cn.lanriza.api.kmip.object.DerivationParameters;
import cn.lanriza.api.kmip.object.attribute.Attribute;
import cn.lanriza.api.kmip.object.attribute.Name;
import cn.lanriza.api.kmip.object.attribute.TemplateAttributes;
import cn.lanriza.api.kmip.object.managed.PublicKey;
import cn.lanriza.api.kms.SM2Signature;
import cn.lanriza.api.kms.TimedCache;
import cn.lanriza.api.kms.UnionKMSClient;

import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.gm.GMObjectIdentifiers;
import org.bouncycastle.math.ec.ECPoint;

/**
 * Emergency Broadcast System（紧急广播系统）
 */
public class EmergencyBroadcastService {

    private final KMIPOperator operator;
    private final TimedCache<String, String> cache;//KeyName + ObjectType name -> UniqueIdentifier

    /**
     * Passes a zero duration to the cache. The other constructor lets the caller choose how long
     * identifiers stay cached.
     */
    public EmergencyBroadcastService(UnionKMSClient client) {
        this.operator = client.createKMIPOperator();
        this.cache = new TimedCache<>(Duration.ZERO.toMillis());
    }

    /**
     * cachedDuration must not be null; it is converted to milliseconds for the cache.
     */
    public EmergencyBroadcastService(UnionKMSClient client, Duration cachedDuration) {
        this.operator = client.createKMIPOperator();
        this.cache = new TimedCache<>(cachedDuration.toMillis());
    }

    /**
     * Resolves the name as a Symmetric_Key first. When no key of that name exists, this throws
     * IllegalStateException before any encryption.
     */
    public byte[] encryptWithSM4KeyName(String keyName, byte[] derivationData, byte[] iv, byte[] data) {
        return encryptWithSM4(locate(keyName, ObjectType.Symmetric_Key), derivationData, iv, data);
    }

    /**
     * Only whole 16-byte blocks are sent to the server; any trailing bytes are appended
     * unencrypted after the ciphertext. For example, 35 bytes give remainingSize 3, so 32 bytes
     * are encrypted and the last 3 are copied as they are.
     */
    public byte[] encryptWithSM4(String identifier, byte[] derivationData, byte[] iv, byte[] data) {
        int remainingSize = data.length % 16;
        // remainingSize equals the length only when the input is shorter than 16 bytes, including
        // empty input. Such input is returned unchanged, as the same array, without any request.
        if (remainingSize == data.length) return data;
        byte[] remaining = Arrays.copyOfRange(data, data.length - remainingSize, data.length);
        byte[] plaintext = Arrays.copyOf(data, data.length - remainingSize);

        // The derive step names the given key and uses the ENCRYPT method with CBC mode, the IV
        // and derivationData. Its template carries the attribute x-CreateSessionKey set to true.
        RequestBatchItem derive = new RequestBatchItem()
                .set(Operation.Derive_Key)
                .set(new RequestPayloadDeriveKey()
                        .setObjectType(ObjectType.Symmetric_Key)
                        .setUniqueIdentifier(identifier)
                        .setDerivationMethod(DerivationMethod.ENCRYPT)
                        .setDerivationParameter(new DerivationParameters()
                                .setCryptographicParameters(new CryptographicParameters().set(BlockCipherMode.CBC))
                                .setInitializationVector(iv)
                                .setDerivationData(derivationData))
                        .setTemplateAttribute(new TemplateAttributes()
                                .set(new Attribute().setName("x-CreateSessionKey").setAttributeValue(BooleanItem.create(Tag.Attribute_Value, true)))));

        // The encrypt step names no key identifier. It requests CBC with no padding, which is why
        // the plaintext was cut to a multiple of 16 bytes, and it reuses the same IV.
        RequestBatchItem encrypt = new RequestBatchItem()
                .set(Operation.Encrypt)
                .set(new RequestPayloadEncrypt()
                        .set(new CryptographicParameters().set(BlockCipherMode.CBC).set(PaddingMethod.None))
                        .setData(plaintext)
                        .setIVCounterNonce(iv));

        // Both items go out in one batchDual call, with the derive item first in the list.
        List<ResponseBatchItem> items = operator.batchDual(Arrays.asList(derive, encrypt));

        // Only the Encrypt reply is read; the derive reply is not inspected here. A missing
        // Encrypt reply throws IllegalStateException, and requireSuccess is applied before the
        // payload is read.
        ResponseBatchItem responseBatchItem = items.stream()
                .filter(item -> item.getOperation() == Operation.Encrypt)
                .findAny()
                .orElseThrow(() -> new IllegalStateException("Not found Encrypt ResponseBatchItem"));
        responseBatchItem.requireSuccess();

        byte[] ciphertext = ResponsePayloadEncrypt.of(responseBatchItem.getResponsePayload()).getData();

        // The result is the ciphertext followed by the untouched tail. The buffer size is the sum
        // of both lengths, so it fills exactly and array() returns the whole result.
        ByteBuffer buffer = ByteBuffer.allocate(remainingSize + ciphertext.length);
        buffer.put(ciphertext);
        buffer.put(remaining);
        return buffer.array();
    }

    /**
     * Resolves the name as a Private_Key first, then signs with the identifier found.
     */
    public SM2Signature signWithSM2KeyName(String keyName, byte[] data) {
        return signWithSM2(locate(keyName, ObjectType.Private_Key), data);
    }

    /**
     * Signs the data with SM3_with_SM2_GM and parses the returned signature bytes with
     * SM2Signature.create.
     */
    public SM2Signature signWithSM2(String identifier, byte[] data) {
        ResponsePayloadSign payloadSign = operator.sign(new RequestPayloadSign()
                .setUniqueIdentifier(identifier)
                .set(new CryptographicParameters().set(DigitalSignatureAlgorithm.SM3_with_SM2_GM))
                .setData(data));
        byte[] signatureData = payloadSign.getSignatureData();
        return SM2Signature.create(signatureData);
    }

    /**
     * x and y are read as unsigned big-endian coordinates on the sm2p256v1 curve. The point is
     * encoded uncompressed and registered as a verify-only SM2 public key. Because destroy runs in
     * finally, the temporary key is removed even when verification throws. The method returns true
     * only for a Valid indicator.
     */
    public boolean verifyWithSM2(byte[] x, byte[] y, byte[] data, byte[] sign) {
        ECPoint Q = GMNamedCurves.getByOID(GMObjectIdentifiers.sm2p256v1).getCurve().createPoint(new BigInteger(1, x), new BigInteger(1, y));
        ResponsePayloadRegister register = operator.register(new RequestPayloadRegister()
                .set(ObjectType.Public_Key)
                .set(new TemplateAttributes().set(CryptographicUsageMask.Verify).set(CryptographicAlgorithm.SM2_GM))
                .set(PublicKey.createWithSM2PublicKey(Q.getEncoded(false))));
        String publicKeyId = register.getUniqueIdentifier();
        ResponsePayloadVerify verify;
        try {
            verify = operator.signatureVerify(new RequestPayloadVerify()
                    .setUniqueIdentifier(publicKeyId)
                    .set(new CryptographicParameters().set(DigitalSignatureAlgorithm.SM3_with_SM2_GM))
                    .setData(data)
                    .setSignatureData(sign));
        } finally {
            operator.destroy(new RequestPayloadDestroy().setUniqueIdentifier(publicKeyId));
        }
        return verify.getValidityIndicator() == ValidityIndicator.Valid;
    }

    /**
     * Checks the cache first. On a miss it asks for at most one object, from offset 0, that
     * matches both the name as uninterpreted text and the object type. Only a found identifier is
     * cached. When nothing matches, it throws IllegalStateException naming the key and caches
     * nothing. If several objects share the name, the one the server returns is used.
     */
    String locate(String keyName, ObjectType type) {
        String identifier = cache.get(keyName + type.getName());
        if (Objects.isNull(identifier)) {
            ResponsePayloadLocate located = operator.locate(new RequestPayloadLocate()
                    .setMaximumItems(1)
                    .setOffsetItems(0)
                    .addAttribute(new Name().setNameValue(keyName).set(NameType.Uninterpreted_Text_String))
                    .addAttribute(type));
            String uniqueIdentifier = located.getUniqueIdentifier();
            if (Objects.nonNull(uniqueIdentifier)) {
                cache.put(keyName + type.getName(), uniqueIdentifier);
                return uniqueIdentifier;
            } else throw new IllegalStateException("Not found key ID by key name " + keyName);
        } else return identifier;
    }
}
