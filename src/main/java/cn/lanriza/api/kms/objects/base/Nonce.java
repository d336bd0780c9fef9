/*
 * Holds a nonce as two byte arrays, both marked required for the TTLV mapping.
 */
package cn.lanriza.api.kms.objects.base;

import cn.lanriza.api.kms.core.TTLV;
import cn.lanriza.api.kms.core.enumeration.Tag;

/**
 * A nonce a server hands out for attestation: its ID and value.
 */
@TTLV(tag = Tag.Nonce)
public final class Nonce {
    @TTLV(tag = Tag.Nonce_ID, required = true)
    private byte[] nonceId;
    @TTLV(tag = Tag.Nonce_Value, required = true)
    private byte[] nonceValue;

    /**
     * With this constructor private, outside code can only build a Nonce by passing both arrays.
     */
    private Nonce() {
    }

    /**
     * Keeps the given arrays themselves, and the getters hand those same arrays back.
     */
    public Nonce(byte[] nonceId, byte[] nonceValue) {
        this.nonceId = nonceId;
        this.nonceValue = nonceValue;
    }

    public byte[] getNonceId() {
        return nonceId;
    }

    public byte[] getNonceValue() {
        return nonceValue;
    }
}
