/*
 * Boolean item under the Boolean type, encoded as an eight-byte big-endian long: 1 for true and 0
 * for false.
 */
package cn.lanriza.api.kms.core;

import cn.lanriza.api.kms.core.enumeration.TTLVType;
import cn.lanriza.api.kms.core.enumeration.Tag;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class TTLVBoolean extends TTLVObject {
    private final Boolean value;

    public TTLVBoolean(Tag tag, boolean sensitive, Boolean value) {
        super(tag, TTLVType.Boolean, sensitive);
        this.value = value;
    }

    @Override
    public Boolean value() {
        return value;
    }

    @Override
    public byte[] encodeValue() {
        // The Boolean is unboxed here, so a null value throws NullPointerException.
        return ByteBuffer.allocate(8).order(ByteOrder.BIG_ENDIAN).putLong(value() ? 1 : 0).array();
    }
}
