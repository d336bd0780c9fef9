/*
 * Holds a non-null 32-bit integer item and supplies the four-byte big-endian encoder that
 * enumeration items reuse.
 */
package cn.lanriza.api.kms.core;

import cn.lanriza.api.kms.core.enumeration.TTLVType;
import cn.lanriza.api.kms.core.enumeration.Tag;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Objects;

public class TTLVInteger extends TTLVObject {

    private final Integer value;

    public TTLVInteger(Tag tag, boolean sensitive, Integer value) {
        super(tag, TTLVType.Integer, sensitive);
        this.value = Objects.requireNonNull(value, "Integer value cannot be null");
    }

    @Override
    public Integer value() {
        return value;
    }

    @Override
    public byte[] encodeValue() {
        return encodeInt(value());
    }

    /**
     * For 258 this gives 00 00 01 02; encodeToTTLV later pads the four bytes to eight with zeros.
     */
    static byte[] encodeInt(int value) {
        return ByteBuffer.allocate(4)
                         .order(ByteOrder.BIG_ENDIAN)
                         .putInt(value)
                         .array();
    }

}
