/*
 * Placeholder item with undefined tag and type and a null value; its TTLV form is only an
 * eight-byte header with length zero.
 */
package cn.lanriza.api.kms.core;

import cn.lanriza.api.kms.core.enumeration.TTLVType;
import cn.lanriza.api.kms.core.enumeration.Tag;

public class TTLVEmpty extends TTLVObject {

    protected TTLVEmpty() {
        super(Tag.Undefined, TTLVType.Undefined, false);
    }

    @Override
    public Object value() {
        return null;
    }

    @Override
    public byte[] encodeValue() {
        return new byte[0];
    }

}
