/*
 * Verifies SM2 signatures through Bouncy Castle. The constructor converts a JCE public key into
 * low-level EC key parameters once. Each verify call then builds a fresh SM2Signer bound to that
 * key and a fixed user id.
 */
package cn.lanriza.api.utils;

import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.ParametersWithID;
import org.bouncycastle.crypto.signers.SM2Signer;
import org.bouncycastle.jcajce.provider.asymmetric.ec.BCECPublicKey;
import org.bouncycastle.jce.spec.ECParameterSpec;

import java.nio.charset.StandardCharsets;

/**
 * SM2 signature verification with the default user id.
 */
public class SM2 {

    /**
     * The signer hashes this id into Z_A ahead of the data. A signature made under any other user
     * id therefore fails here.
     */
    private static final byte[] DEFAULT_USER_ID = "1234567812345678".getBytes(StandardCharsets.US_ASCII);

    private final ECPublicKeyParameters publicKey;

    public SM2(BCECPublicKey publicKey) {
        ECParameterSpec spec = publicKey.getParameters();
        // Only the curve, base point, order and cofactor are copied out of the JCE spec; the rest
        // of the key object is not kept.
        this.publicKey = new ECPublicKeyParameters(publicKey.getQ(),
                new ECDomainParameters(spec.getCurve(), spec.getG(), spec.getN(), spec.getH()));
    }

    /**
     * Verifies a DER-encoded (r, s) signature over the raw data.
     */
    public boolean verifyWithDer(byte[] derSignature, byte[] data) {
        // Because each call gets its own signer, no digest state carries over from one
        // verification to the next.
        SM2Signer signer = new SM2Signer();
        signer.init(false, new ParametersWithID(publicKey, DEFAULT_USER_ID));
        // Pass the raw message here, not a digest: the signer itself computes SM3 over Z_A
        // followed by the data.
        signer.update(data, 0, data.length);
        return signer.verifySignature(derSignature);
    }
}
