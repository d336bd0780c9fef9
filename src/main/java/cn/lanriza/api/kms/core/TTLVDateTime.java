/*
 * Holds a timestamp item and encodes it as eight big-endian bytes of whole seconds since the Unix
 * epoch, dropping any fraction of a second.
 */
package cn.lanriza.api.kms.core;

import cn.lanriza.api.kms.core.enumeration.TTLVType;
import cn.lanriza.api.kms.core.enumeration.Tag;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Instant;
import java.util.Objects;

public class TTLVDateTime extends TTLVObject {

    private final Instant value;

    public TTLVDateTime(Tag tag, boolean sensitive, Instant value) {
        super(tag, TTLVType.DateTime, sensitive);
        this.value = Objects.requireNonNull(value, "DateTime value cannot be null");
    }

    /**
     * Shorthand for a non-sensitive item.
     */
    public TTLVDateTime(Tag tag, Instant value) {
        this(tag, false, value);
    }

    @Override
    public Instant value() {
        return value;
    }

    @Override
    public byte[] encodeValue() {
        // An Instant 90.7 seconds after the epoch encodes as 00 00 00 00 00 00 00 5A; earlier
        // instants give a negative count.
        return ByteBuffer.allocate(8)
                         .order(ByteOrder.BIG_ENDIAN)
                         .putLong(value.getEpochSecond())
                         .array();
    }

}
