/*
 * Wraps a point in time as a tagged item whose value is written through LongItem as milliseconds
 * since the epoch, with length fixed at 8. It accepts Date, Instant, Long and byte array inputs. A
 * null input leaves length 0 and nothing buffered.
 */
package cn.lanriza.api.kmip.item;

import cn.lanriza.api.kmip.enumeration.Tag;
import cn.lanriza.api.kmip.enumeration.Type;

import java.math.BigInteger;
import java.time.Instant;
import java.util.Date;

public class DateTimeExtendedItem extends Item {
    private final Instant value;

    public static DateTimeExtendedItem create(Tag tag, Date value) {
        return new DateTimeExtendedItem(tag, value);
    }

    public static DateTimeExtendedItem create(Tag tag, Instant value) {
        return new DateTimeExtendedItem(tag, value);
    }

    public DateTimeExtendedItem(Tag tag, Object value) {
        super(tag, Type.DateTimeExtended);
        if (value == null) {
            this.length = 0;
            this.value = null;
        } else {
            this.value = convert(value);
            this.length = 8;
            // toEpochMilli drops any sub-millisecond part. An Instant 1500 microseconds past a
            // second is written as that second plus 1 ms.
            byte[] bytes = LongItem.encodeValue(this.value.toEpochMilli());
            encode.write(bytes, 0, bytes.length);
        }
    }

    @Override
    public Instant getValue() {
        return value;
    }

    @Override
    public String print(String prefix) {
        return String.format("%s%s(%s/%s): %s\n", prefix, getTag().getName(), getType().getName(), getLength(), getTag().isSecure() ? "******" : value);
    }

    static Instant convert(Object object) {
        if (object instanceof Date) {
            return ((Date) object).toInstant();
        }
        if (object instanceof Long) {
            return Instant.ofEpochMilli((Long) object);
        }
        if (object instanceof byte[]) {
            // The bytes are read as an unsigned big-endian count of milliseconds, so a leading
            // byte of 0x80 or more does not make the value negative.
            return Instant.ofEpochMilli(new BigInteger(1, (byte[]) object).longValue());
        }
        if (object instanceof Instant) {
            return (Instant) object;
        }
        throw new RuntimeException("Can not be convert " + object.getClass() + " to " + Date.class);
    }
}
