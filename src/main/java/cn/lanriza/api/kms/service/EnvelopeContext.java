/*
 * Holds the three parts of an envelope result: an encrypted session key, the encrypted data and
 * the IV. The arrays are stored and returned as given, with no copies or checks.
 */
package cn.lanriza.api.kms.service;

public class EnvelopeContext {

    private final byte[] encryptedSessionKey;
    private final byte[] encryptedData;
    private final byte[] iv;

    public EnvelopeContext(byte[] encryptedSessionKey, byte[] encryptedData, byte[] iv) {
        this.encryptedSessionKey = encryptedSessionKey;
        this.encryptedData = encryptedData;
        this.iv = iv;
    }

    public byte[] encryptedSessionKey() {
        return encryptedSessionKey;
    }

    public byte[] encryptedData() {
        return encryptedData;
    }

    public byte[] iv() {
        return iv;
    }
}
