/*
 * Wraps an arbitrary-precision integer as a tagged item. The constructor converts the input and
 * stores its sign-extended two's complement bytes in the inherited encode buffer, with length set
 * to that padded size. A null input leaves length 0 and nothing buffered. Printing hides secure
 * tags and otherwise shows the unpadded bytes in hex.
 */
package cn.lanriza.api.kmip.item;

import cn.lanriza.api.kmip.enumeration.Tag;
import cn.lanriza.api.kmip.enumeration.Type;
import cn.lanriza.api.utils.Hex;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;

public final class BigIntegerItem extends Item {
    private final BigInteger value;

    public static BigIntegerItem create(Tag tag, Object value) {
        return new BigIntegerItem(tag, value);
    }

    public BigIntegerItem(Tag tag, Object value) {
        super(tag, Type.BigInteger);
        if (value == null) {
            this.length = 0;
            this.value = null;
        } else {
            this.value = convert(value);
            // Unlike the byte string item, length here counts the pad bytes too, so for a non-null
            // value it is always a multiple of 8.
            byte[] encodeValue = encodeValue(this.value);
            this.length = encodeValue.length;
            encode.write(encodeValue, 0, encodeValue.length);
        }
    }

    @Override
    public BigInteger getValue() {
        return value;
    }

    @Override
    public String print(String prefix) {
        return String.format("%s%s(%s/%s): %s\n",
                prefix,
                getTag().getName(),
                getType().getName(),
                getLength(),
                getTag().isSecure() ? "******" : value == null ? null : Hex.encode(value.toByteArray()));
    }

    /**
     * Sign-extends the two's complement bytes to a multiple of 8.
     */
    static byte[] encodeValue(BigInteger bigInteger) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        byte[] byteArray = bigInteger.toByteArray();
        if (byteArray.length % 8 != 0) {
            // The pad repeats the sign of the leading byte so the number is unchanged. 255 gives
            // [00 FF] and becomes six 00 bytes followed by 00 FF. -1 gives [FF] and becomes eight
            // FF bytes.
            byte fill = (byte) (byteArray[0] < 0 ? 0xff : 0x00);
            for (int i = 0; i != 8 - (byteArray.length % 8); i++) {
                stream.write(fill);
            }
        }
        stream.write(byteArray, 0, byteArray.length);
        return stream.toByteArray();
    }

    static BigInteger convert(Object object) {
        if (object instanceof BigInteger) {
            return (BigInteger) object;
        }
        if (object instanceof Long) {
            return BigInteger.valueOf((Long) object);
        }
        if (object instanceof Integer) {
            return BigInteger.valueOf((Integer) object);
        }
        if (object instanceof String) {
            return new BigInteger((String) object);
        }
        if (object instanceof byte[]) {
            // Byte arrays are read as signed big-endian two's complement.
            return new BigInteger((byte[]) object);
        }
        throw new RuntimeException("Can not be convert " + object.getClass() + " to " + BigInteger.class);
    }
}
