package cn.lanriza.api.kmip;

import cn.lanriza.api.kmip.enumeration.Tag;
import cn.lanriza.api.kmip.enumeration.Type;
import cn.lanriza.api.kmip.item.Item;
import cn.lanriza.api.kmip.item.TTLVInputStream;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Encodes top-level TTLV items back to back, and reads them back the same way.
 */
public final class KMIPResolver {

    private KMIPResolver() {
    }

    public static byte[] encode(List<Item> items) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        for (Item item : items) {
            byte[] encode = item.encode();
            stream.write(encode, 0, encode.length);
        }
        return stream.toByteArray();
    }

    /**
     * An unknown tag or type, or a truncated value, throws IllegalArgumentException.
     */
    public static List<Item> decode(byte[] bytes) {
        List<Item> items = new ArrayList<>();
        TTLVInputStream stream = new TTLVInputStream(bytes);
        while (stream.available() > 0) {
            Tag tag = stream.readTag();
            Type type = stream.readType();
            items.add(Item.create(tag, type, stream.readValue()));
        }
        return items;
    }
}
