/*
 * Wraps raw bytes as a tagged item. The converted input is zero-padded to a multiple of 8 in the
 * buffer, while length keeps the unpadded size. A null input leaves length 0 and nothing buffered.
 * Printing hides secure tags and shortens values longer than 1024 bytes.
 */
package cn.lanriza.api.kmip.item;

import cn.lanriza.api.kmip.enumeration.Tag;
import cn.lanriza.api.kmip.enumeration.Type;
import cn.lanriza.api.utils.Hex;

import java.util.Arrays;
import java.util.Objects;

public class ByteStringItem extends Item {
    private final byte[] value;

    public static ByteStringItem create(Tag tag, Object value) {
        return new ByteStringItem(tag, value);
    }

    public ByteStringItem(Tag tag, Object value) {
        super(tag, Type.ByteString);
        if (value == null) {
            this.length = 0;
            this.value = null;
        } else {
            this.value = convert(value);
            byte[] encodeValue = encodeValue(this.value);
            // Length comes from the unpadded array, so 5 bytes give length 5 but 8 written bytes.
            this.length = this.value.length;
            encode.write(encodeValue, 0, encodeValue.length);
        }
    }

    @Override
    public byte[] getValue() {
        return value;
    }

    @Override
    public String print(String prefix) {
        if (Objects.isNull(value)) {
            return String.format("%s%s(%s/%s):null\n", prefix, getTag().getName(), getType().getName(), 0);
        }
        int len = value.length;
        // Above 1024 bytes, only the first 8 and the last 8 bytes are shown in hex, on either side
        // of a marker.
        return String.format("%s%s(%s/%s): %s\n",
                prefix,
                getTag().getName(),
                getType().getName(),
                getLength(),
                getTag().isSecure() ? "---(Secret Data)---" : len > 1024 ? Hex.encode(Arrays.copyOf(value, 8)) + "---(Omit Data)---" + Hex.encode(Arrays.copyOfRange(value, len - 8, len)) : Hex.encode(getValue()));
    }

    /**
     * Zero-pads the bytes to a multiple of 8.
     */
    static byte[] encodeValue(byte[] bytes) {
        int mod = bytes.length % 8;
        // An array that is already aligned, including an empty one, is returned as the same
        // instance instead of a copy.
        if (mod == 0) return bytes;
        // A new byte array starts as zeros, so copying the input is all the padding needs.
        byte[] buffer = new byte[bytes.length + (8 - mod)];
        System.arraycopy(bytes, 0, buffer, 0, bytes.length);
        return buffer;
    }

    static byte[] convert(Object object) {
        if (object instanceof Boolean) {
            return new byte[]{(byte) ((Boolean) object ? 1 : 0)};
        }
        if (object instanceof Byte) {
            return new byte[]{(byte) object};
        }
        if (object instanceof String) {
            return ((String) object).getBytes();
        }
        if (object instanceof byte[]) {
            // The caller's array is kept as is, so later changes to it show through getValue.
            return (byte[]) object;
        }
        throw new RuntimeException("Can not be convert " + object.getClass() + " to " + byte[].class);
    }
}
