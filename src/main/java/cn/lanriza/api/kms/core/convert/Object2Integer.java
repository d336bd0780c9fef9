package cn.lanriza.api.kms.core.convert;

import cn.lanriza.api.kms.core.Enumeration;

import java.math.BigInteger;
import java.util.Collection;

/**
 * Converts a decoded value to Integer. It handles raw big-endian bytes, any Number, an
 * Enumeration's code, a collection of mask flags and decimal, hex or octal strings; any other type
 * throws TTLVConversionException.
 */
public class Object2Integer implements TypeConverter<Integer> {
    @Override
    public Integer convert(Object value) {
        if (value instanceof Integer) {
            return (Integer) value;
        } else if (value instanceof byte[]) {
            // TTLV Integer and Enumeration: 4 big-endian bytes.
            return new BigInteger((byte[]) value).intValue();
        } else if (value instanceof Number) {
            // Narrowing keeps only the low 32 bits, so a Long of 0x1_0000_0001 gives 1.
            return ((Number) value).intValue();
        } else if (value instanceof Enumeration) {
            return ((Enumeration) value).getValue();
        } else if (value instanceof Collection) {
            // Mask flags, ORed into one integer.
            int mask = 0;
            for (Object flag : (Collection<?>) value) {
                // Each flag is converted by this same method, so enumeration flags with codes 0x01
                // and 0x04 combine to 0x05. An empty collection gives 0.
                mask |= convert(flag);
            }
            return mask;
        } else if (value instanceof String) {
            // Integer.decode accepts "10", "0x0A" and "#0A", and reads a leading zero as octal, so
            // "010" gives 8.
            return Integer.decode((String) value);
        } else {
            throw new TTLVConversionException("Unsupported conversion: " + value.getClass());
        }
    }
}
