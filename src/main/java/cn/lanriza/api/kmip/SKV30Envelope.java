package cn.lanriza.api.kmip;

import java.util.List;

/**
 * Session keys wrapped under each public key, the ciphertext (null when streamed) and the SM3
 * digest of the plaintext.
 */
public class SKV30Envelope {
    private final List<byte[]> encryptedKeys;
    private final byte[] cipherText;
    private final byte[] digest;

    public SKV30Envelope(List<byte[]> encryptedKeys, byte[] cipherText, byte[] digest) {
        this.encryptedKeys = encryptedKeys;
        this.cipherText = cipherText;
        this.digest = digest;
    }

    public List<byte[]> getEncryptedKeys() {
        return encryptedKeys;
    }

    public byte[] getCipherText() {
        return cipherText;
    }

    public byte[] getDigest() {
        return digest;
    }
}
