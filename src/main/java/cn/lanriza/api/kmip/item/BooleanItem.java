/*
 * Wraps a Boolean as a tagged item whose value is written through LongItem as a long of 1 or 0,
 * with length fixed at 8. A null input leaves length 0 and nothing buffered. Printing shows the
 * value, or a mask for secure tags.
 */
package cn.lanriza.api.kmip.item;

import cn.lanriza.api.kmip.enumeration.Tag;
import cn.lanriza.api.kmip.enumeration.Type;

import java.math.BigInteger;

public final class BooleanItem extends Item {
    private final Boolean value;

    public static BooleanItem create(Tag tag, Object value) {
        return new BooleanItem(tag, value);
    }

    public BooleanItem(Tag tag, Object value) {
        super(tag, Type.Boolean);
        if (value == null) {
            this.length = 0;
            this.value = null;
        } else {
            this.value = convert(value);
            this.length = 8;
            byte[] encodeValue = LongItem.encodeValue(this.value ? 1L : 0L);
            encode.write(encodeValue, 0, encodeValue.length);
        }
    }

    @Override
    public Boolean getValue() {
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

    static Boolean convert(Object object) {
        if (object instanceof Boolean) {
            return (Boolean) object;
        }
        if (object instanceof Number) {
            return object.equals(1);
        }
        if (object instanceof String) {
            // Only the text "true", in any letter case, parses to true; any other text gives
            // false.
            return Boolean.parseBoolean((String) object);
        }
        if (object instanceof byte[]) {
            // The bytes are read as a signed big-endian integer, and only a value whose low 32
            // bits equal 1 counts as true. So [00 01] gives true and [02] gives false.
            return new BigInteger((byte[]) object).intValue() == 1;
        }
        throw new RuntimeException("Can not be convert " + object.getClass() + " to " + Boolean.class);
    }
}
