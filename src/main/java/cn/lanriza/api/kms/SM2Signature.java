package cn.lanriza.api.kms;

import cn.lanriza.api.Args;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1Sequence;

import java.io.IOException;
import java.util.Arrays;

/**
 * An SM2 signature as the KMIP server returns it: DER {@code SEQUENCE {INTEGER r, INTEGER s}}, or
 * 64 bytes r‖s. The bytes are kept as received, so they can be handed back to the server for
 * verification.
 */
public final class SM2Signature {
    private final byte[] encoded;

    private SM2Signature(byte[] encoded) {
        this.encoded = encoded;
    }

    public static SM2Signature create(byte[] signatureData) {
        Args.notNull(signatureData, "signatureData");
        try {
            ASN1Sequence sequence = ASN1Sequence.getInstance(signatureData);
            if (sequence.size() == 2 && Arrays.equals(sequence.getEncoded(ASN1Encoding.DER), signatureData)) {
                return new SM2Signature(signatureData.clone());
            }
        } catch (IOException | RuntimeException notDer) {
            // not DER: only r‖s is left
        }
        Args.check(signatureData.length == 64, "SM2 signature must be DER or 64 bytes r||s");
        return new SM2Signature(signatureData.clone());
    }

    /**
     * The signature bytes as the server returned them.
     */
    public byte[] encoded() {
        return encoded.clone();
    }
}
