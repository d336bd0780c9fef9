/*
 * Pairs a digest with a verification flag; the digest is kept by reference and the flag is fixed.
 */
package cn.lanriza.api.kmip;

public class SKV30Verify {
    private final byte[] digest;
    private final boolean verified;

    public SKV30Verify(byte[] digest, boolean verified) {
        this.digest = digest;
        this.verified = verified;
    }

    public byte[] getDigest() {
        return digest;
    }

    public boolean isVerified() {
        return verified;
    }
}
