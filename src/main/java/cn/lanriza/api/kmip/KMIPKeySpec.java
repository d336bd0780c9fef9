/*
 * Mutable holder for a key's unique identifier, its public key bytes and two name strings. Each
 * setter returns this so calls can be chained, and no value is checked.
 */
package cn.lanriza.api.kmip;

public class KMIPKeySpec {
    private String keyUniqueIdentifier;
    private byte[] publicKey;
    private String keyNamePart;
    private String keyNameAll;

    public String getKeyUniqueIdentifier() {
        return keyUniqueIdentifier;
    }

    public KMIPKeySpec setKeyUniqueIdentifier(String keyUniqueIdentifier) {
        this.keyUniqueIdentifier = keyUniqueIdentifier;
        return this;
    }

    public byte[] getPublicKey() {
        return publicKey;
    }

    public KMIPKeySpec setPublicKey(byte[] publicKey) {
        // The array is stored by reference, so later changes made by the caller show through
        // getPublicKey.
        this.publicKey = publicKey;
        return this;
    }

    public String getKeyNamePart() {
        return keyNamePart;
    }

    public KMIPKeySpec setKeyNamePart(String keyNamePart) {
        this.keyNamePart = keyNamePart;
        return this;
    }

    public String getKeyNameAll() {
        return keyNameAll;
    }

    public KMIPKeySpec setKeyNameAll(String keyNameAll) {
        this.keyNameAll = keyNameAll;
        return this;
    }
}
