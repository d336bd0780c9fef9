package cn.lanriza.api.kms;

/**
 * The unique identifiers of a key pair held by the server: the public key first, then the private
 * key.
 */
public final class KeyPairIdentify {
    private final String publicKey;
    private final String privateKey;

    public KeyPairIdentify(String publicKey, String privateKey) {
        this.publicKey = publicKey;
        this.privateKey = privateKey;
    }

    public String publicKey() {
        return publicKey;
    }

    public String privateKey() {
        return privateKey;
    }
}
