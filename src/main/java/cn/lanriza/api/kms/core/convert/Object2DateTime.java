/*
 * Converts an Instant, a Date or a number-like value into an Instant.
 */
package cn.lanriza.api.kms.core.convert;

import java.time.Instant;
import java.util.Date;

/**
 * Convert an Object to DateTime.
 * <p>
 * Suport: `Date`, `Instant` and `Timestamp(Long)`
 */
public class Object2DateTime implements TypeConverter<Instant> {
    private final static Object2Long converter = new Object2Long();

    @Override
    public Instant convert(Object o) {
        if (o instanceof Instant) {
            return (Instant) o;
        } else if (o instanceof Date) {
            return ((Date) o).toInstant();
        } else {
            // Other values go through Object2Long and are read as whole seconds since the epoch,
            // so 60 means one minute after it.
            return Instant.ofEpochSecond(converter.convert(o));
        }
    }
}
