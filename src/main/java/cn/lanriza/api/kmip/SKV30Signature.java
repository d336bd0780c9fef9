/*
 * Pairs a digest with a signature; both arrays are stored and returned by reference, without
 * copies.
 */
package cn.lanriza.api.kmip;

public class SKV30Signature {
    private final byte[] digest;
    private final byte[] signature;

    public SKV30Signature(byte[] digest, byte[] signature) {
        this.digest = digest;
        this.signature = signature;
    }

    public byte[] getDigest() {
        return digest;
    }

    public byte[] getSignature() {
        return signature;
    }
}
