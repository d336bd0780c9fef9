/*
 * Wraps a nullable 64-bit integer as a LongInteger item and keeps its big-endian eight-byte
 * encoding. The constructor turns the input into a Long with convert, stores it, fixes the length
 * at 8 and writes the bytes from encodeValue into the inherited encode buffer. As a result
 * getValue and the encoded bytes always agree, and a null input leaves the length at 0 with
 * nothing written.
 */
package cn.lanriza.api.kmip.item;

import cn.lanriza.api.kmip.enumeration.Tag;
import cn.lanriza.api.kmip.enumeration.Type;

import java.math.BigInteger;

public final class LongItem extends Item {
    private final Long value;

    /**
     * Returns null rather than an item when value is null; passing that null on to
     * StructureItem.add throws a NullPointerException, because add calls encode() on it.
     */
    public static LongItem create(Tag tag, Object value) {
        if (value == null) {
            return null;
        } else {
            return new LongItem(tag, value);
        }
    }

    public LongItem(Tag tag, Object value) {
        super(tag, Type.LongInteger);
        if (value == null) {
            this.length = 0;
            this.value = null;
        } else {
            this.value = convert(value);
            this.length = 8;
            byte[] encodedValue = encodeValue(this.value);
            this.encode.write(encodedValue, 0, encodedValue.length);
        }
    }

    @Override
    public Long getValue() {
        return value;
    }

    /**
     * Shifts the bytes out most significant first: 0x0102030405060708 gives 01 02 03 04 05 06 07
     * 08, and -1 gives eight 0xFF bytes.
     */
    static byte[] encodeValue(long longer) {
        byte[] bytes = new byte[8];
        bytes[0] = (byte) (longer >> (8 * 7));
        bytes[1] = (byte) (longer >> (8 * 6));
        bytes[2] = (byte) (longer >> (8 * 5));
        bytes[3] = (byte) (longer >> (8 * 4));
        bytes[4] = (byte) (longer >> (8 * 3));
        bytes[5] = (byte) (longer >> (8 * 2));
        bytes[6] = (byte) (longer >> (8));
        bytes[7] = (byte) (longer);
        return bytes;
    }

    /**
     * A BigInteger keeps only its low 64 bits, and a byte array is read as signed big-endian, so a
     * single 0xFF byte gives -1. A non-numeric string such as "12a" throws NumberFormatException.
     */
    static Long convert(Object o) {
        if (o instanceof Integer) {
            return ((Integer) o).longValue();
        } else if (o instanceof Long) {
            return (Long) o;
        } else if (o instanceof Boolean) {
            return ((Boolean) o) ? 1L : 0L;
        } else if (o instanceof String) {
            return Long.parseLong((String) o);
        } else if (o instanceof BigInteger) {
            return ((BigInteger) o).longValue();
        } else if (o instanceof byte[]) {
            return (new BigInteger((byte[]) o)).longValue();
        } else {
            throw new RuntimeException("Can not be convert " + o.getClass() + " to " + Boolean.class);
        }
    }

    @Override
    public String print(String prefix) {
        return String.format("%s%s(%s/%s): %s\n", prefix, getTag().getName(), getType().getName(), getLength(), getTag().isSecure() ? "******" : value);
    }
}
