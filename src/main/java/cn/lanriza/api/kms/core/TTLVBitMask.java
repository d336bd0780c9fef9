/*
 * Encodes a bit-mask attribute held as a list of enum members. The members' integer values are
 * ORed into one int and written through TTLVInteger under the Integer type. The text form lists
 * each member by name and hex value.
 */
package cn.lanriza.api.kms.core;

import cn.lanriza.api.kms.core.enumeration.TTLVType;
import cn.lanriza.api.kms.core.enumeration.Tag;

import java.util.List;
import java.util.stream.Collectors;

public class TTLVBitMask extends TTLVObject {
    private final List<Enumeration> value;

    protected TTLVBitMask(Tag tag, boolean sensitive, List<Enumeration> value) {
        super(tag, TTLVType.Integer, sensitive);
        this.value = value;
    }

    @Override
    public List<Enumeration> value() {
        return value;
    }

    @Override
    public byte[] encodeValue() {
        return TTLVInteger.encodeInt(mask());
    }

    @Override
    public String encodeToText(String blank) {
        // The length shown is that of the encoded integer, not the number of members.
        return String.format("%s%s(%s/%d): %s", blank,
                tag().getName(), type().getName(), encodeValue().length,
                value().stream().map(e -> String.format("%s(0x%08x)", e.getName(), e.getValue()))
                        .collect(Collectors.joining(" | ")));
    }

    /**
     * For example, members with values 0x4 and 0x8 give 0xC. An empty list gives 0, and repeated
     * members change nothing.
     */
    public int mask() {
        int value = 0;
        for (Enumeration mask : value()) {
            value |= mask.getValue();
        }
        return value;
    }
}
