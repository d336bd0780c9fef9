/*
 * Mutable holder that pairs encrypted key bytes with a key id; each setter returns this so calls
 * can be chained.
 */
package cn.lanriza.api.kms.service;

public class Key {

    private byte[] encryptedKey;

    private String kid;

    public byte[] getEncryptedKey() {
        return encryptedKey;
    }

    public Key setEncryptedKey(byte[] encryptedKey) {
        this.encryptedKey = encryptedKey;
        return this;
    }

    public String getKid() {
        return kid;
    }

    public Key setKid(String kid) {
        this.kid = kid;
        return this;
    }
}
