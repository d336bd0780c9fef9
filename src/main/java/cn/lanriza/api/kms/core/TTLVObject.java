/*
 * Base of every TTLV item: it keeps tag, type and sensitive flag, leaves value access and raw
 * value bytes to subclasses, and builds both the wire form and a text form on top of encodeValue.
 */
package cn.lanriza.api.kms.core;

import cn.lanriza.api.kms.core.enumeration.TTLVType;
import cn.lanriza.api.kms.core.enumeration.Tag;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Objects;

public abstract class TTLVObject {

    /**
     * Indentation unit available to subclasses when they build text output.
     */
    protected static final String BASE_BLANK = "  ";

    /* Align the size of the value to 8 bytes. */
    private static final int PADDED_LENGTH_MULTIPLIER = 8;

    private final Tag tag;

    private final TTLVType type;

    private final boolean sensitive;

    protected TTLVObject(Tag tag, TTLVType type, boolean sensitive) {
        this.tag = Objects.requireNonNull(tag, "TTLV tag cannot be null");
        this.type = Objects.requireNonNull(type, "TTLV type cannot be null");
        this.sensitive = sensitive;
    }

    public Tag tag() {
        return tag;
    }

    public TTLVType type() {
        return type;
    }

    public boolean sensitive() {
        return sensitive;
    }

    public abstract Object value();

    public abstract byte[] encodeValue();

    /**
     * Rounds up to the next multiple of eight: 13 gives 16, 16 stays 16, 0 stays 0.
     */
    public static int paddedLength(int length) {
        int remainder = length % PADDED_LENGTH_MULTIPLIER;
        return remainder == 0 ? length : length + (PADDED_LENGTH_MULTIPLIER - remainder);
    }

    /**
     * Writes the low 24 bits of the tag code, one type byte, a four-byte length holding the
     * unpadded size, then the value; the buffer is zero-filled and sized with padding, so a
     * four-byte integer yields 16 bytes whose length field reads 4.
     */
    public byte[] encodeToTTLV() {
        byte[] valueBytes = encodeValue();
        int paddedLength = paddedLength(valueBytes.length);
        return ByteBuffer.allocate(8 + paddedLength)
                         .order(ByteOrder.BIG_ENDIAN)
                         .put((byte) (tag().getValue() >>> 16))
                         .put((byte) (tag().getValue() >>> 8))
                         .put((byte) (tag().getValue()))
                         .put((byte) (type().getValue()))
                         .putInt(valueBytes.length)
                         .put(valueBytes)
                         .array();
    }


    public String encodeToText(String blank) {
        // Sensitive values are replaced by a marker in this text; the length shown is that of the
        // unpadded encoding.
        return String.format("%s%s(%s/%d): %s",
                blank,
                tag().getName(),
                type().getName(),
                encodeValue().length,
                sensitive() ? "***(sensitive data)***" : value());
    }

    @Override
    public String toString() {
        return encodeToText("");
    }

}
