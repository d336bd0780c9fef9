/*
 * Reads TTLV fields from a byte array in the order tag, type, value. readValue first reads the
 * four-byte length, then the value, then its padding. Each read throws IllegalArgumentException
 * when fewer bytes remain than the field needs, and at the end of the buffer the reported count is
 * -1.
 */
package cn.lanriza.api.kmip.item;

import cn.lanriza.api.kmip.enumeration.Tag;
import cn.lanriza.api.kmip.enumeration.Type;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;

public class TTLVInputStream extends ByteArrayInputStream {

    public TTLVInputStream(byte[] buf) {
        super(buf);
    }

    public Tag readTag() {
        byte[] bytes = new byte[3];
        int size = read(bytes, 0, bytes.length);
        if (size != bytes.length) {
            throw new IllegalArgumentException(String.format("Read tag failed, expect %d bytes, but %d bytes", bytes.length, size));
        }

        // The three bytes are read as signed big-endian, so 01 02 03 becomes 66051.
        return Tag.byValue(new BigInteger(bytes).intValue());
    }

    public Type readType() {
        byte[] bytes = new byte[1];
        int size = read(bytes, 0, bytes.length);
        if (size != bytes.length) {
            throw new IllegalArgumentException(String.format("Read type failed, expect %d bytes, but %d bytes", bytes.length, size));
        }

        return Type.byValue(bytes[0]);
    }

    int readLength() {
        byte[] bytes = new byte[4];
        int size = read(bytes, 0, bytes.length);
        if (size != bytes.length) {
            throw new IllegalArgumentException(String.format("Read length failed, expect %d bytes, but %d bytes", bytes.length, size));
        }

        // The four bytes are read as unsigned and then cut to an int: FF FF FF FF becomes -1,
        // which readValue rejects and reports as 4294967295.
        return new BigInteger(1, bytes).intValue();
    }

    public byte[] readValue() {
        int length = readLength();
        if (length == 0) {
            return new byte[0];
        }

        if (length < 0 || length > available()) {
            throw new IllegalArgumentException(String.format("Read value failed, expect %d bytes, but %d bytes", Integer.toUnsignedLong(length), available()));
        }

        byte[] value = new byte[length];
        int size = read(value, 0, length);
        if (size != value.length) {
            throw new IllegalArgumentException(String.format("Read value failed, expect %d bytes, but %d bytes", value.length, size));
        }

        // Values are padded to a multiple of eight bytes: length 5 skips 3 pad bytes, length 13
        // skips 3, and length 16 skips none.
        int padLength = (length % 8 == 0) ? 0 : 8 - (length % 8);
        byte[] pad = new byte[padLength];
        // Padding is skipped only when bytes remain, so a final value without padding is accepted.
        // A partial pad still throws.
        if (available() > 0) {
            size = read(pad, 0, pad.length);
            if (size != pad.length) {
                throw new IllegalArgumentException(String.format("Read pad failed, expect %dd bytes, but %d bytes", pad.length, size));
            }
        }

        return value;
    }
}
