/*
 * Byte-string item whose encoded value is the stored array itself; no copy is made when it is
 * stored or returned. Its text form prints the byte length and hex, or a placeholder when the item
 * is marked sensitive.
 */
package cn.lanriza.api.kms.core;

import cn.lanriza.api.kms.core.enumeration.TTLVType;
import cn.lanriza.api.kms.core.enumeration.Tag;
import cn.lanriza.api.utils.Hex;

public class TTLVByteString extends TTLVObject {
    private final byte[] value;

    protected TTLVByteString(Tag tag, boolean sensitive, byte[] value) {
        super(tag, TTLVType.Byte_String, sensitive);
        this.value = value;
    }

    @Override
    public byte[] value() {
        return value;
    }

    @Override
    public byte[] encodeValue() {
        return value;
    }

    @Override
    public String encodeToText(String blank) {
        // The length comes from encodeValue, so it is still shown for sensitive data while the
        // bytes are hidden.
        return String.format("%s%s(%s/%d): 0x%s", blank,
                tag().getName(), type().getName(), encodeValue().length,
                sensitive() ? "***(sensitive data)***" : Hex.encode(value()));
    }
}
