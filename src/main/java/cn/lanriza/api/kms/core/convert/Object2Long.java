package cn.lanriza.api.kms.core.convert;

import java.math.BigInteger;

/**
 * Converts a decoded value to Long from raw big-endian bytes, any Number or a string; any other
 * type throws TTLVConversionException.
 */
public class Object2Long implements TypeConverter<Long> {
    @Override
    public Long convert(Object value) {
        if (value instanceof Long) {
            return (Long) value;
        } else if (value instanceof byte[]) {
            // TTLV Long Integer and Date-Time: 8 big-endian bytes.
            return new BigInteger((byte[]) value).longValue();
        } else if (value instanceof Number) {
            // An Integer widens unchanged, while a Double truncates, so 2.9 gives 2.
            return ((Number) value).longValue();
        } else if (value instanceof String) {
            // Long.decode reads "0x10" as 16 and "010" as octal 8.
            return Long.decode((String) value);
        } else {
            throw new TTLVConversionException("Unsupported conversion: " + value.getClass());
        }
    }
}
