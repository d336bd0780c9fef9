/*
 * Wraps a point in time as a tagged item whose value is written through LongItem as whole seconds
 * since the epoch, with length fixed at 8. It accepts Date, Instant, Long and byte array inputs. A
 * null input leaves length 0 and nothing buffered.
 */
package cn.lanriza.api.kmip.item;

import cn.lanriza.api.kmip.enumeration.Tag;
import cn.lanriza.api.kmip.enumeration.Type;

import java.math.BigInteger;
import java.time.Instant;
import java.util.Date;

public final class DateTimeItem extends Item {
    private final Instant value;

    public static DateTimeItem create(Tag tag, Date value) {
        return new DateTimeItem(tag, value);
    }

    public static DateTimeItem create(Tag tag, Instant value) {
        return new DateTimeItem(tag, value);
    }

    public DateTimeItem(Tag tag, Object value) {
        super(tag, Type.DateTime);
        if (value == null) {
            this.length = 0;
            this.value = null;
        } else {
            this.value = convert(value);
            this.length = 8;
            // getEpochSecond drops the fraction, so the stored Instant can be more precise than
            // the encoded value. For example, 12.9 seconds past the epoch is written as 12.
            byte[] bytes = LongItem.encodeValue(this.value.getEpochSecond());
            encode.write(bytes, 0, bytes.length);
        }
    }

    @Override
    public Instant getValue() {
        return value;
    }

    @Override
    public String print(String prefix) {
        return String.format("%s%s(%s/%s): %s\n",
                prefix,
                getTag().getName(),
                getType().getName(),
                getLength(),
                getTag().isSecure() ? "******" : value);
    }

    static Instant convert(Object object) {
        if (object instanceof Date) {
            return ((Date) object).toInstant();
        }
        if (object instanceof Long) {
            // A Long counts seconds here, while the extended variant reads it as milliseconds.
            return Instant.ofEpochSecond((Long) object);
        }
        if (object instanceof byte[]) {
            // The bytes are read as an unsigned big-endian count of seconds.
            return Instant.ofEpochSecond(new BigInteger(1, (byte[]) object).longValue());
        }
        if (object instanceof Instant) {
            return (Instant) object;
        }
        throw new RuntimeException("Can not be convert " + object.getClass() + " to " + Date.class);
    }
}
