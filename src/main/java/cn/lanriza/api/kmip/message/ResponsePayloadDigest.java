/*
 * Read-only view of a digest response payload. of checks that the parsed item is a structure
 * tagged Response_Payload and copies its children into a new instance. The getters return the Data
 * and Correlation_Value children as byte arrays.
 */
package cn.lanriza.api.kmip.message;

import cn.lanriza.api.Args;
import cn.lanriza.api.kmip.enumeration.Tag;
import cn.lanriza.api.kmip.item.Item;
import cn.lanriza.api.kmip.item.StructureItem;

public class ResponsePayloadDigest extends ResponsePayload {

    public ResponsePayloadDigest() {
    }

    public static ResponsePayloadDigest of(Item item) {
        Args.notNull(item, "structure");
        Args.check(item.isStructure(), "Expected a structure item");
        final StructureItem structure = (StructureItem) item;
        Args.check(structure.getTag() == Tag.Response_Payload, "Expected tag " + Tag.Response_Payload + ", but tag " + structure.getTag());
        return (ResponsePayloadDigest) new ResponsePayloadDigest().addAll(structure.getValue());
    }

    public byte[] getData() {
        return get(Tag.Data).asByteString();
    }

    /**
     * Reads Correlation_Value the same way as Data, by a tag lookup on the copied children.
     */
    public byte[] getCorrelationValue() {
        return get(Tag.Correlation_Value).asByteString();
    }
}
