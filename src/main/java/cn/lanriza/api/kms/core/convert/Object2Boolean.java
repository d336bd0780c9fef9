/*
 * Converts a decoded value to Boolean. A Boolean passes through, raw bytes give true when their
 * big-endian value is nonzero, numbers give true when nonzero, and strings go through
 * Boolean.parseBoolean.
 */
package cn.lanriza.api.kms.core.convert;

import java.math.BigInteger;

public class Object2Boolean implements TypeConverter<Boolean> {
    @Override
    public Boolean convert(Object value) {
        if (value instanceof Boolean) {
            return (Boolean) value;
        } else if (value instanceof byte[]) {
            // TTLV Boolean: 8 big-endian bytes holding 0 or 1.
            return new BigInteger((byte[]) value).signum() != 0;
        } else if (value instanceof Number) {
            // The value is truncated to long first, so 2L gives true but a Double of 0.5 becomes 0
            // and gives false.
            return ((Number) value).longValue() != 0;
        } else if (value instanceof String) {
            // Only "true", in any case, gives true; "1" gives false.
            return Boolean.parseBoolean((String) value);
        } else {
            throw new TTLVConversionException("Unsupported conversion: " + value.getClass());
        }
    }
}
