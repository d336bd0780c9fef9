/*
 * Produces a list of TTLV nodes from encoded bytes, from a collection of nodes, or from an
 * object's fields.
 */
package cn.lanriza.api.kms.core.convert;

import cn.lanriza.api.kms.core.TTLVObject;
import cn.lanriza.api.kms.core.TTLVObjectMapper;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

/**
 * Convert Object to Collection<TTLVObject>
 */
public class Object2ListTTLVObject implements TypeConverter<List<TTLVObject>> {
    @Override
    public List<TTLVObject> convert(Object o) {
        if (o instanceof byte[]) {
            // Bytes are read as one or more TTLV items laid end to end.
            return decodeTTLV((byte[]) o);
        } else if (o instanceof Collection) {
            Collection<?> collection = (Collection<?>) o;
            // Elements that are not TTLVObject are dropped.
            return collection.stream()
                    .filter(item -> item instanceof TTLVObject)
                    .map(item -> (TTLVObject) item)
                    .collect(Collectors.toList());
        } else {
            // Any other object is handed to TTLVObjectMapper.encodeFields.
            return TTLVObjectMapper.encodeFields(o);
        }
    }

    /**
     * Decode TTLV byte array to list of TTLV nodes
     */
    public static List<TTLVObject> decodeTTLV(byte[] ttlv) {
        ByteBuffer buffer = ByteBuffer.wrap(Objects.requireNonNull(ttlv, "ttlv cannot be null"));
        ArrayList<TTLVObject> objects = new ArrayList<>();
        // Each TTLVObjectMapper.decodeTTLV call consumes one item and advances the buffer, so the
        // loop gathers consecutive top-level items until no bytes remain; an empty array gives an
        // empty list.
        while (buffer.remaining() > 0) {
            objects.add(TTLVObjectMapper.decodeTTLV(buffer));
        }

        return objects;
    }
}
