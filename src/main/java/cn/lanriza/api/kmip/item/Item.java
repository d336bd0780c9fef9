/*
 * Base of the tagged value items. Each subclass converts its input, sets length and fills the
 * shared encode buffer in its constructor, and encode later puts the tag, type and length header
 * in front of those bytes. Structures are navigated with get, which yields MissingItem.INSTANCE
 * when nothing matches. The asX accessors turn that missing item into null, so lookups can be
 * chained. Item.create picks the subclass from a Type.
 */
package cn.lanriza.api.kmip.item;

import cn.lanriza.api.kmip.KMIPEncoder;
import cn.lanriza.api.kmip.enumeration.Enumeration;
import cn.lanriza.api.kmip.enumeration.Tag;
import cn.lanriza.api.kmip.enumeration.Type;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.time.Duration;
import java.time.Instant;

public abstract class Item implements KMIPEncoder {
    protected final Tag tag;
    protected final Type type;
    /**
     * Holds the value bytes as already padded by the subclass; they are written after the header
     * unchanged.
     */
    protected final ByteArrayOutputStream encode = new ByteArrayOutputStream();
    /**
     * The value length written in the header. It can be smaller than the buffered bytes, as with a
     * 4-byte integer in an 8-byte slot.
     */
    protected int length = 0;

    /**
     * Leaves length 0 and the buffer empty; subclasses fill both afterwards.
     */
    public Item(Tag tag, Type type) {
        this.tag = tag;
        this.type = type;
    }

    /**
     * Takes an already padded value and its header length in one step, as IntervalItem does.
     */
    public Item(Tag tag, Type type, int length, byte[] encode) {
        this.tag = tag;
        this.type = type;
        this.length = length;
        this.encode.write(encode, 0, encode.length);
    }

    public Tag getTag() {
        return tag;
    }

    /**
     * Returns the first child whose tag is the same constant, compared with ==. A non-structure
     * item, or a structure with no match, gives MissingItem.INSTANCE.
     */
    public Item get(Tag tag) {
        if (this instanceof StructureItem) {
            for (Item object : ((StructureItem) this).getValue()) {
                // Only direct children are searched; nested structures need repeated get calls.
                if (object.getTag() == tag) return object;
            }
        }
        return MissingItem.INSTANCE;
    }

    public Type getType() {
        return type;
    }

    public long getLength() {
        return length;
    }

    public abstract Object getValue();

    public abstract String print(String prefix);

    @Override
    public String toString() {
        return print("");
    }

    public boolean isMissingItem() {
        // Tested by class. The asX accessors also return null for a present item built from null,
        // so this check tells the two cases apart.
        return this instanceof MissingItem;
    }

    public boolean isStructure() {
        // The isX tests read the type field rather than the Java class.
        return getType() == Type.Structure;
    }

    public boolean isInteger() {
        return getType() == Type.Integer;
    }

    /**
     * The asX accessors check the Java class, not the type field, and map a MissingItem to null.
     * So item.get(tag).asInteger() gives null when the child is absent and throws only when the
     * child exists with another class.
     */
    public Integer asInteger() {
        if (this instanceof IntegerItem) {
            return ((IntegerItem) this).getValue();
        } else if (this instanceof MissingItem) {
            return null;
        }
        throw new RuntimeException("Can not convert [" + type + "] to [" + Type.Integer + "]");
    }

    public boolean isLongInteger() {
        return getType() == Type.LongInteger;
    }

    public Long asLongInteger() {
        if (this instanceof LongItem) {
            return ((LongItem) this).getValue();
        } else if (this instanceof MissingItem) {
            return null;
        }
        throw new RuntimeException("Can not convert [" + type + "] to [" + Type.LongInteger + "]");
    }

    public boolean isBigInteger() {
        return getType() == Type.BigInteger;
    }

    public BigInteger asBigInteger() {
        if (this instanceof BigIntegerItem) {
            return ((BigIntegerItem) this).getValue();
        } else if (this instanceof MissingItem) {
            return null;
        }
        throw new RuntimeException("Can not convert [" + type + "] to [" + Type.BigInteger + "]");
    }

    public boolean isEnumeration() {
        return getType() == Type.Enumeration;
    }

    public Enumeration asEnumeration() {
        if (this instanceof EnumerationItem) {
            return ((EnumerationItem) this).getValue();
        } else if (this instanceof MissingItem) {
            return null;
        }
        throw new RuntimeException("Can not convert [" + type + "] to [" + Type.Enumeration + "]");
    }

    public boolean isBoolean() {
        return getType() == Type.Boolean;
    }

    public Boolean asBoolean() {
        if (this instanceof BooleanItem) {
            return ((BooleanItem) this).getValue();
        } else if (this instanceof MissingItem) {
            return null;
        }
        throw new RuntimeException("Can not convert [" + type + "] to [" + Type.Boolean + "]");
    }

    public boolean isTextString() {
        return getType() == Type.TextString;
    }

    public String asTextString() {
        if (this instanceof TextStringItem) {
            return ((TextStringItem) this).getValue();
        } else if (this instanceof MissingItem) {
            return null;
        }
        throw new RuntimeException("Can not convert [" + type + "] to [" + Type.TextString + "]");
    }

    public boolean isByteString() {
        return getType() == Type.ByteString;
    }

    public byte[] asByteString() {
        if (this instanceof ByteStringItem) {
            return ((ByteStringItem) this).getValue();
        } else if (this instanceof MissingItem) {
            return null;
        }
        throw new RuntimeException("Can not convert [" + type + "] to [" + Type.ByteString + "]");
    }

    public boolean isDateTime() {
        return getType() == Type.DateTime;
    }

    public Instant asDateTime() {
        if (this instanceof DateTimeItem) {
            return ((DateTimeItem) this).getValue();
        } else if (this instanceof MissingItem) {
            return null;
        }
        throw new RuntimeException("Can not convert [" + type + "] to [" + Type.DateTime + "]");
    }

    public boolean isDateTimeExtended() {
        return getType() == Type.DateTimeExtended;
    }

    public Instant asDateTimeExtended() {
        if (this instanceof DateTimeExtendedItem) {
            return ((DateTimeExtendedItem) this).getValue();
        } else if (this instanceof MissingItem) {
            return null;
        }
        throw new RuntimeException("Can not convert [" + type + "] to [" + Type.DateTimeExtended + "]");
    }

    public boolean isInterval() {
        return getType() == Type.Interval;
    }

    public Duration asInterval() {
        if (this instanceof IntervalItem) {
            return ((IntervalItem) this).getValue();
        } else if (this instanceof MissingItem) {
            return null;
        }
        throw new RuntimeException("Can not convert [" + type + "] to [" + Type.Interval + "]");
    }

    @Override
    public byte[] encode() {
        // Collects the stream form in memory; any IOException is rethrown unchecked.
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        try {
            encode(stream);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return stream.toByteArray();
    }

    /**
     * Writes the TTLV form: 3-byte tag, 1-byte type, 4-byte length, then the padded value.
     */
    public void encode(OutputStream stream) throws IOException {
        // OutputStream.write(int) keeps only the low 8 bits, so these shifts emit the tag's three
        // low bytes big-endian. A tag value of 0x420008 is written as 42 00 08.
        int tagCode = tag.getValue();
        stream.write(tagCode >> 16);
        stream.write(tagCode >> 8);
        stream.write(tagCode);

        stream.write(type.getValue());

        // The length takes four big-endian bytes, so 4 is written as 00 00 00 04, whatever number
        // of padded bytes follows.
        stream.write(length >> 24);
        stream.write(length >> 16);
        stream.write(length >> 8);
        stream.write(length);

        // Padding is left to the subclass constructors, and the buffer is copied out as it is.
        byte[] value = this.encode.toByteArray();
        stream.write(value, 0, value.length);
    }

    public static Item create(Tag tag, Type type, Object value) {
        // Maps each listed Type to its item class; a type with no case here ends in the exception
        // below.
        switch (type) {
            case Structure:
                return new StructureItem(tag, value);
            case DateTime:
                return new DateTimeItem(tag, value);
            case ByteString:
                return new ByteStringItem(tag, value);
            case TextString:
                return new TextStringItem(tag, value);
            case Boolean:
                return new BooleanItem(tag, value);
            case Integer:
                return new IntegerItem(tag, value);
            case Interval:
                return new IntervalItem(tag, value);
            case BigInteger:
                return new BigIntegerItem(tag, value);
            case Enumeration:
                return new EnumerationItem(tag, value);
            case LongInteger:
                return new LongItem(tag, value);
            case DateTimeExtended:
                return new DateTimeExtendedItem(tag, value);
        }
        throw new RuntimeException("Can not convert type " + type + ":: " + value);
    }

    public static Item create(Object any) {
        return null;
    }

    public static <T> T parse(StructureItem structure, Class<T> aClass) {
        return null;
    }
}
