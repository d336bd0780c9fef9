/*
 * Computes the SM3 digest that an SM2 signature is made over. start hashes the user id's bit
 * length, the id, the sm2p256v1 curve's a, b and base point, and the public key into Z_A. It then
 * returns a second digest already seeded with Z_A. The byte-array or stream overload appends the
 * message to that digest, and finish produces the 32-byte result.
 */
package cn.lanriza.api.utils;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.digests.SM3Digest;

import java.io.IOException;
import java.io.InputStream;

/**
 * SM3 digests for SM2 signing: e = SM3(Z_A || M), where Z_A binds the signer's id and public key.
 */
public class SM3 {

    private static final X9ECParameters SM2_CURVE = GMNamedCurves.getByName("sm2p256v1");

    public byte[] DigestForSM2SignWithPK(byte[] data, byte[] userId, byte[] publicKey) {
        SM3Digest digest = start(userId, publicKey);
        digest.update(data, 0, data.length);
        return finish(digest);
    }

    public byte[] DigestForSM2SignWithPK(InputStream data, byte[] userId, byte[] publicKey) throws IOException {
        SM3Digest digest = start(userId, publicKey);
        byte[] buffer = new byte[8192];
        // The loop reads until read returns -1, whatever available() reports. The caller keeps the
        // stream open and must close it.
        for (int n = data.read(buffer); n >= 0; n = data.read(buffer)) {
            digest.update(buffer, 0, n);
        }
        return finish(digest);
    }

    /**
     * Starts the message digest with Z_A. The public key is x||y (64 bytes) or 04||x||y (65 bytes).
     */
    private SM3Digest start(byte[] userId, byte[] publicKey) {
        // A 65-byte key is assumed to start with a one-byte prefix, which is skipped. Any other
        // length is read from offset 0 and must hold at least 64 bytes.
        int offset = publicKey.length == 65 ? 1 : 0;
        SM3Digest z = new SM3Digest();
        // The id length is written as a 16-bit big-endian count of bits. A 16-byte id gives 128,
        // written as the bytes 0x00 0x80. Ids of 8192 bytes or more overflow the two bytes.
        int bits = userId.length * 8;
        z.update((byte) (bits >> 8));
        z.update((byte) bits);
        z.update(userId, 0, userId.length);
        // Each coordinate encodes to 32 bytes on this 256-bit curve. So a, b and the base point
        // add 128 bytes after the id, and the key adds 64 more.
        update(z, SM2_CURVE.getCurve().getA().getEncoded());
        update(z, SM2_CURVE.getCurve().getB().getEncoded());
        update(z, SM2_CURVE.getG().getAffineXCoord().getEncoded());
        update(z, SM2_CURVE.getG().getAffineYCoord().getEncoded());
        z.update(publicKey, offset, 64);
        SM3Digest digest = new SM3Digest();
        // The 32-byte Z_A is the first input to the fresh digest, so the message that follows
        // completes SM3(Z_A || M).
        update(digest, finish(z));
        return digest;
    }

    private static void update(SM3Digest digest, byte[] bytes) {
        digest.update(bytes, 0, bytes.length);
    }

    private static byte[] finish(SM3Digest digest) {
        byte[] out = new byte[digest.getDigestSize()];
        digest.doFinal(out, 0);
        return out;
    }
}
