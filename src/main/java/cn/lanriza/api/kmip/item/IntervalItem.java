/*
 * Wraps a duration as a tagged item. The input is converted to an int count of seconds and
 * buffered through IntegerItem's 8-byte encoding with length 4. The same count becomes the
 * Duration that getValue returns.
 */
package cn.lanriza.api.kmip.item;

import cn.lanriza.api.kmip.enumeration.Tag;
import cn.lanriza.api.kmip.enumeration.Type;

import java.time.Duration;

public final class IntervalItem extends Item {
    private final Duration value;

    public static IntervalItem create(Tag tag, Object value) {
        // The factory returns null for a null value instead of building an item.
        if (value == null) return null;
        return new IntervalItem(tag, value);
    }

    public IntervalItem(Tag tag, Object value) {
        super(tag, Type.Interval, 4, IntegerItem.encodeValue(IntegerItem.convert(value)));
        this.value = Duration.ofSeconds(IntegerItem.convert(value));
    }

    @Override
    public Duration getValue() {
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
}
