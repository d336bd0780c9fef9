/*
 * Wraps UTF-8 text as a TextString item. Both constructors set the length to the UTF-8 byte count,
 * not the character count, and write ByteStringItem.encodeValue of those bytes into the encode
 * buffer. The Object constructor first turns the input into a string with convert, while the
 * byte-array constructor decodes the raw bytes as UTF-8.
 */
package cn.lanriza.api.kmip.item;

import cn.lanriza.api.kmip.enumeration.Tag;
import cn.lanriza.api.kmip.enumeration.Type;
import cn.lanriza.api.utils.Hex;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;

public final class TextStringItem extends Item {
    private final String value;

    public static TextStringItem create(Tag tag, Object object) {
        if (object == null) {
            return null;
        } else {
            return new TextStringItem(tag, object);
        }
    }

    public TextStringItem(Tag tag, Object object) {
        super(tag, Type.TextString);
        if (object == null) {
            this.length = 0;
            this.value = null;
        } else {
            String value = convert(object);
            byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
            // A two-byte character counts twice, so "é" gives length 2.
            this.length = bytes.length;
            byte[] encodeValue = ByteStringItem.encodeValue(bytes);
            this.encode.write(encodeValue, 0, encodeValue.length);
            this.value = value;
        }
    }

    public TextStringItem(Tag tag, byte[] value) {
        super(tag, Type.TextString);
        this.length = value.length;
        byte[] encodeValue = ByteStringItem.encodeValue(value);
        this.encode.write(encodeValue, 0, encodeValue.length);
        this.value = new String(value, StandardCharsets.UTF_8);
    }

    @Override
    public String getValue() {
        return value;
    }

    static byte[] encodeValue(String value) {
        return ByteStringItem.encodeValue(value.getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public String print(String prefix) {
        // Tags that report secure print asterisks instead of the text.
        return String.format("%s%s(%s/%s): %s\n", prefix, getTag().getName(), getType().getName(), getLength(), getTag().isSecure() ? "******" : value);
    }

    /**
     * A BigInteger becomes the Hex.encode text of its two's-complement bytes, and a byte array is
     * decoded as UTF-8. Anything else goes through String.valueOf.
     */
    static String convert(Object o) {
        if (o instanceof String) {
            return (String) o;
        } else if (o instanceof BigInteger) {
            return Hex.encode(((BigInteger) o).toByteArray());
        } else if (o instanceof byte[]) {
            return new String((byte[]) o, StandardCharsets.UTF_8);
        } else {
            return String.valueOf(o);
        }
    }
}
