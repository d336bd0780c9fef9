package cn.lanriza.api.kmip.message;

import cn.lanriza.api.Args;
import cn.lanriza.api.kmip.enumeration.Tag;
import cn.lanriza.api.kmip.item.Item;
import cn.lanriza.api.kmip.item.StructureItem;

/**
 * The response payload for a Random operation.
 */
public class ResponsePayloadRandom extends ResponsePayload {

    /**
     * Construct the ResponsePayload from the specified structure {@link #getValue() value}.
     *
     * @param structure the specified structure.
     * @return the ResponsePayload.
     */
    public static ResponsePayloadRandom of(Item structure) {
        Args.notNull(structure, "structure");
        // Guards the cast on the next line.
        Args.check(structure.isStructure(), "Expected a structure item");
        StructureItem s = (StructureItem) structure;
        // Only a Response_Payload structure is accepted, and its children are copied in.
        Args.check(s.getTag() == Tag.Response_Payload, "Expected tag " + Tag.Response_Payload + ", but tag " + s.getTag());
        // The cast relies on addAll returning this instance.
        return (ResponsePayloadRandom) new ResponsePayloadRandom().addAll(s.getValue());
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
