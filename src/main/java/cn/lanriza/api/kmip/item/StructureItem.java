/*
 * Builds a Structure item from child items, which are either appended one by one or parsed from a
 * TTLV byte array. Each add appends the child's encoded bytes to this item's encode buffer and
 * grows its length by that byte count. The parent's encoding is therefore fixed when a child is
 * added, and changes made to the child afterwards stay out of the parent's bytes. Children keep
 * their insertion order for encoding, printing and lookup.
 */
package cn.lanriza.api.kmip.item;

import cn.lanriza.api.kmip.enumeration.Tag;
import cn.lanriza.api.kmip.enumeration.Type;
import cn.lanriza.api.logger.Logger;
import cn.lanriza.api.logger.LoggerFactory;
import cn.lanriza.api.utils.Hex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

public class StructureItem extends Item {
    private static final Logger log = LoggerFactory.getLogger(StructureItem.class);
    private final LinkedList<Item> value = new LinkedList<>();

    public static StructureItem create(Tag tag) {
        return new StructureItem(tag);
    }

    public StructureItem(Tag tag) {
        super(tag, Type.Structure, 0, new byte[]{});
    }

    /**
     * Accepts only a byte array. Any other object throws, and null throws NullPointerException
     * from getClass inside convert.
     */
    public StructureItem(Tag tag, Object value) {
        this(tag, convert(value));
    }

    public StructureItem(Tag tag, byte[] value) {
        super(tag, Type.Structure);

        TTLVInputStream stream = new TTLVInputStream(value);
        // Reads the tag, type and value of each child until the buffer is drained. If any read
        // fails, it logs whatever was read so far and rethrows; the value shows as empty hex if it
        // was never read.
        while (stream.available() > 0) {
            Tag readTag = null;
            Type readType = null;
            byte[] readValue = new byte[0];
            try {
                readTag = stream.readTag();
                readType = stream.readType();
                readValue = stream.readValue();
            } catch (RuntimeException e) {
                log.error("Tag = ({}), Type = ({}), Value = ({})", readTag, readType, Hex.encode(readValue));
                throw e;
            }
            add(Item.create(readTag, readType, readValue));
        }
    }

    public StructureItem add(Item item) {
        byte[] encode = item.encode();
        length += encode.length;
        this.encode.write(encode, 0, encode.length);
        this.value.add(item);
        return this;
    }

    public StructureItem addAll(Collection<Item> items) {
        for (Item i : items) {
            add(i);
        }
        return this;
    }

    public StructureItem addAll(Item... items) {
        for (Item i : items) {
            add(i);
        }
        return this;
    }

    @Override
    public List<Item> getValue() {
        return value;
    }

    @Override
    public String print(String prefix) {
        String head = String.format("%s%s(%s/%s): \n", prefix, getTag().getName(), getType().getName(), getLength());
        StringBuilder builder = new StringBuilder(head);
        for (Item object : value) {
            builder.append(object.print(prefix + "\t"));
        }
        return builder.toString();
    }


    /**
     * Matches children by tag identity, in child order. The cast is unchecked, so a child of
     * another class only shows up as a ClassCastException where the caller uses it; the caller
     * must pass the class actually stored under that tag.
     */
    public <T extends Item> List<T> getAll(Tag tag, Class<T> clazz) {
        List<T> objects = new ArrayList<>();
        for (Item object : value) {
            if (object.getTag() == tag) {
                objects.add((T) object);
            }
        }
        return objects;
    }

    static byte[] convert(Object o) {
        if (o instanceof byte[]) {
            return (byte[]) o;
        }
        throw new RuntimeException("Can not be convert " + o.getClass() + " to " + byte[].class);
    }
}
