package cn.lanriza.api.kmip.message;

import cn.lanriza.api.Args;
import cn.lanriza.api.kmip.enumeration.Tag;
import cn.lanriza.api.kmip.item.Item;
import cn.lanriza.api.kmip.item.StructureItem;

/**
 * The Response Payload structure for a RNG Retrieve operation.
 */
public class ResponsePayloadRNGRetrieve extends ResponsePayload {

    /**
     * Construct the ResponsePayload from the specified structure {@link #getValue() value}.
     *
     * @param structure the specified structure.
     * @return the ResponsePayload.
     */
    public static ResponsePayloadRNGRetrieve of(Item structure) {
        Args.notNull(structure, "structure");
        // Must pass before the cast on the next line.
        Args.check(structure.isStructure(), "Expected a structure item");
        StructureItem s = (StructureItem) structure;
        // Only a Response_Payload structure is accepted, and its children are copied in.
        Args.check(s.getTag() == Tag.Response_Payload, "Expected tag " + Tag.Response_Payload + ", but tag " + s.getTag());
        // The cast relies on addAll returning this instance.
        return (ResponsePayloadRNGRetrieve) new ResponsePayloadRNGRetrieve().addAll(s.getValue());
    }

    /**
     * Get the data.
     *
     * @return the data.
     */
    public byte[] getData() {
        // The Data item is read as a byte string.
        return get(Tag.Data).asByteString();
    }
}
