/*
 * Encrypts a string under server key kid in GCM mode with a 16-byte tag and returns the ciphertext
 * as Base64; decrypt decodes the Base64 and sends the same mode, padding, tag length, IV and AAD
 * back. Both methods must keep identical parameters, because GCM's tag check fails on any
 * mismatch.
 */
package cn.lanriza.api.kms.service;

import cn.lanriza.api.kmip.KMIPOperator;
import cn.lanriza.api.kmip.enumeration.BlockCipherMode;
import cn.lanriza.api.kmip.enumeration.PaddingMethod;
import cn.lanriza.api.kmip.message.RequestPayloadDecrypt;
import cn.lanriza.api.kmip.message.RequestPayloadEncrypt;
import cn.lanriza.api.kmip.message.ResponsePayloadDecrypt;
import cn.lanriza.api.kmip.message.ResponsePayloadEncrypt;
import cn.lanriza.api.kmip.object.CryptographicParameters;

import java.util.Base64;

public class GLBKSensitiveDataService {

    private final KMIPOperator operator;

    public GLBKSensitiveDataService(KMIPOperator operator) {
        this.operator = operator;
    }

    public String encrypt(String kid, String plaintext) {
        // GCM模式，使用固定的全零IV，并以密钥id作为AAD
        ResponsePayloadEncrypt responsePayloadEncrypt = operator.encrypt(new RequestPayloadEncrypt()
                .setUniqueIdentifier(kid)
                .set(new CryptographicParameters()
                        .set(BlockCipherMode.GCM)
                        .set(PaddingMethod.None)
                        .setTagLength(16)
                )
                .setData(plaintext.getBytes())
                .setIVCounterNonce(new byte[16])
                .setAAD(kid.getBytes())
        );
        // Base64 turns the raw ciphertext bytes into a string that can be stored as text.
        byte[] ciphertext = responsePayloadEncrypt.getData();
        return Base64.getEncoder().encodeToString(ciphertext);
    }

    /**
     * kid is both the key and the AAD, so it must be the one used to encrypt. getBytes and new
     * String both use the platform default charset, so the round trip relies on it being the same
     * at both ends.
     */
    public String decrypt(String kid, String ciphertext) {
        ResponsePayloadDecrypt responsePayloadDecrypt = operator.decrypt(new RequestPayloadDecrypt()
                .setUniqueIdentifier(kid)
                .set(new CryptographicParameters()
                        .set(BlockCipherMode.GCM)
                        .set(PaddingMethod.None)
                        .setTagLength(16)
                )
                .setData(Base64.getDecoder().decode(ciphertext))
                .setIVCounterNonce(new byte[16])
                .setAAD(kid.getBytes())
        );
        return new String(responsePayloadDecrypt.getData());
    }
}
