/*
 * Holds the plaintext and digest from one decrypt-with-digest result; both arrays are stored and
 * returned by reference.
 */
package cn.lanriza.api.kmip;

public class SKV30DecryptDigest {
    private final byte[] plaintext;
    private final byte[] digest;

    public SKV30DecryptDigest(byte[] plaintext, byte[] digest) {
        this.plaintext = plaintext;
        this.digest = digest;
    }

    public byte[] getPlaintext() {
        return plaintext;
    }

    public byte[] getDigest() {
        return digest;
    }
}
