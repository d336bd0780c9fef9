/*
 * Converts integers, bytes, booleans, strings and byte arrays into a raw byte array, rejecting any
 * other type with TTLVConversionException.
 */
package cn.lanriza.api.kms.core.convert;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;

public class Object2ByteString implements TypeConverter<byte[]> {
    @Override
    public byte[] convert(Object value) {
        if (value instanceof Integer || value instanceof Long) {
            // Minimal big-endian two's-complement form: 1 gives 0x01, 255 gives 0x00 0xFF because
            // of the sign byte, and -1 gives 0xFF.
            return BigInteger.valueOf(((Number) value).longValue()).toByteArray();
        } else if (value instanceof Byte) {
            return new byte[]{(Byte) value};
        } else if (value instanceof Boolean) {
            return new byte[]{(byte) ((Boolean) value ? 1 : 0)};
        } else if (value instanceof String) {
            try {
                return ((String) value).getBytes(StandardCharsets.UTF_8);
            } catch (NumberFormatException e) {
                throw new TTLVConversionException("Invalid integer format: " + value);
            }
        } else if (value instanceof byte[]) {
            // The same array is returned, not a copy.
            return (byte[]) value;
        } else {
            throw new TTLVConversionException("Unsupported conversion: " + value.getClass());
        }
    }
}
