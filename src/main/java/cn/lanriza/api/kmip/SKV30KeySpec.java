/*
 * Mutable holder for a key's unique identifier, its public key's unique identifier and the public
 * key bytes. Each field stays null until its setter runs. The setters return this, so a spec can
 * be filled in one chained expression.
 */
package cn.lanriza.api.kmip;

public class SKV30KeySpec {
    private String keyUniqueIdentifier;
    private String publicKeyUniqueIdentifier;
    private byte[] publicKey;

    public String getKeyUniqueIdentifier() {
        return keyUniqueIdentifier;
    }

    public SKV30KeySpec setKeyUniqueIdentifier(String keyUniqueIdentifier) {
        this.keyUniqueIdentifier = keyUniqueIdentifier;
        return this;
    }

    public String getPublicKeyUniqueIdentifier() {
        return publicKeyUniqueIdentifier;
    }

    public SKV30KeySpec setPublicKeyUniqueIdentifier(String publicKeyUniqueIdentifier) {
        this.publicKeyUniqueIdentifier = publicKeyUniqueIdentifier;
        return this;
    }

    public byte[] getPublicKey() {
        return publicKey;
    }

    /**
     * The array is kept by reference, so later changes to the caller's array show through
     * getPublicKey.
     */
    public SKV30KeySpec setPublicKey(byte[] publicKey) {
        this.publicKey = publicKey;
        return this;
    }
}
