/*
 * Holds an enumeration constant and encodes its numeric code as a four-byte big-endian integer;
 * its text form shows the name next to the hex code.
 */
package cn.lanriza.api.kms.core;

import cn.lanriza.api.kms.core.enumeration.TTLVType;
import cn.lanriza.api.kms.core.enumeration.Tag;

public class TTLVEnumeration extends TTLVObject {

    private final Enumeration value;

    protected TTLVEnumeration(Tag tag, boolean sensitive, Enumeration value) {
        super(tag, TTLVType.Enumeration, sensitive);
        this.value = value;
    }

    @Override
    public Enumeration value() {
        return this.value;
    }

    @Override
    public byte[] encodeValue() {
        return TTLVInteger.encodeInt(value().getValue());
    }

    @Override
    public String encodeToText(String blank) {
        // A constant named Mode with code 2 ends the line as Mode(0x00000002); the length shown is
        // the unpadded 4 bytes.
        return String.format("%s%s(%s/%d): %s(0x%08x)",
                blank,
                tag().getName(),
                type().getName(),
                encodeValue().length,
                value().getName(),
                value().getValue());
    }

}
