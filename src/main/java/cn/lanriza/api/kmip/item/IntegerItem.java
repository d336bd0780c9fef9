/*
 * Wraps a 32-bit integer as a tagged item. The converted input is buffered as 4 big-endian bytes
 * followed by 4 zero bytes, with length 4. A null input leaves length 0 and nothing buffered.
 * Printing shows a list of flags when the tag's class is mask-annotated and the plain value
 * otherwise; secure tags are hidden either way.
 */
package cn.lanriza.api.kmip.item;

import cn.lanriza.api.kmip.enumeration.Enumeration;
import cn.lanriza.api.kmip.enumeration.Enumerations;
import cn.lanriza.api.kmip.enumeration.Mask;
import cn.lanriza.api.kmip.enumeration.Tag;
import cn.lanriza.api.kmip.enumeration.Type;

import java.math.BigInteger;
import java.util.Iterator;

public final class IntegerItem extends Item {
    private final Integer value;

    public static IntegerItem create(Tag tag, Object value) {
        return new IntegerItem(tag, value);
    }

    public IntegerItem(Tag tag, Object value) {
        super(tag, Type.Integer);
        if (value == null) {
            this.length = 0;
            this.value = null;
        } else {
            this.value = convert(value);
            this.length = 4;
            byte[] encodeValue = encodeValue(this.value);
            encode.write(encodeValue, 0, encodeValue.length);
        }
    }

    @Override
    public Integer getValue() {
        return value;
    }

    @Override
    public String print(String prefix) {
        if (getTag().getClazz() != null) {
            // When the tag's enum class carries Mask, Enumerations.unmask splits the value into
            // members, which are joined here with | between them.
            if (getTag().getClazz().getAnnotation(Mask.class) != null) {
                Iterator<Enumeration> iterator = Enumerations.unmask(value, getTag().getClazz()).iterator();
                StringBuilder builder = new StringBuilder();
                while (iterator.hasNext()) {
                    Enumeration enumeration = iterator.next();
                    builder.append(enumeration);
                    if (iterator.hasNext()) {
                        builder.append("|");
                    }
                }
                return String.format("%s%s(%s/%s): %s\n",
                        prefix,
                        getTag(),
                        getType(),
                        getLength(),
                        getTag().isSecure() ? "******" : builder.toString());
            }
        }
        return String.format("%s%s(%s/%s): %s\n",
                prefix,
                getTag().getName(),
                getType().getName(),
                getLength(),
                getTag().isSecure() ? "******" : value);
    }

    /**
     * Big-endian 4-byte value padded to 8 bytes.
     */
    static byte[] encodeValue(int integer) {
        // The array starts zeroed, so bytes 4 to 7 stay 0 as padding. 0x01020304 gives 01 02 03 04
        // 00 00 00 00, and -1 gives FF FF FF FF 00 00 00 00.
        byte[] bytes = new byte[8];
        bytes[0] = (byte) (integer >> 24);
        bytes[1] = (byte) (integer >> 16);
        bytes[2] = (byte) (integer >> 8);
        bytes[3] = (byte) (integer);
        return bytes;
    }

    static Integer convert(Object object) {
        if (object instanceof Integer) {
            return (Integer) object;
        }
        if (object instanceof Long) {
            // Only the low 32 bits are kept, so 4294967297L becomes 1.
            return ((Long) object).intValue();
        }
        if (object instanceof Boolean) {
            return (Boolean) object ? 1 : 0;
        }
        if (object instanceof String) {
            // The text must be a decimal integer, or parseInt throws NumberFormatException.
            return Integer.parseInt((String) object);
        }
        if (object instanceof BigInteger) {
            // Like Long, a BigInteger keeps only its low 32 bits.
            return ((BigInteger) object).intValue();
        }
        if (object instanceof byte[]) {
            // The bytes are read as signed big-endian, so [FF] becomes -1.
            return new BigInteger((byte[]) object).intValue();
        }
        if (object instanceof Enumeration) {
            // An Enumeration yields its code, which lets EnumerationItem reuse this conversion.
            return ((Enumeration) object).getValue();
        }
        throw new RuntimeException("Can not be convert " + object.getClass() + " to " + Boolean.class);
    }
}
