package cn.lanriza.api.kmip.message;

import cn.lanriza.api.Args;
import cn.lanriza.api.kmip.enumeration.Tag;
import cn.lanriza.api.kmip.item.Item;
import cn.lanriza.api.kmip.item.StructureItem;
import cn.lanriza.api.kmip.item.TextStringItem;

/**
 * The Response Payload structure for a Revoke operation.
 */
public class ResponsePayloadRevoke extends ResponsePayload {

    /**
     * Construct the ResponsePayload from the specified structure {@link #getValue() value}.
     *
     * @param structure the specified structure.
     * @return the ResponsePayload.
     */
    public static ResponsePayloadRevoke of(Item structure) {
        Args.notNull(structure, "structure");
        // Guards the cast on the next line, so keep the two in order.
        Args.check(structure.isStructure(), "Expected a structure item");
        StructureItem s = (StructureItem) structure;
        // Only a Response_Payload structure is accepted, and its children are copied in.
        Args.check(s.getTag() == Tag.Response_Payload, "Expected tag " + Tag.Response_Payload + ", but tag " + s.getTag());
        // The cast relies on addAll returning this instance.
        return (ResponsePayloadRevoke) new ResponsePayloadRevoke().addAll(s.getValue());
    }

    /**
     * Set the unique identifier.
     *
     * @param uniqueIdentifier the unique identifier.
     * @return this object.
     */
    public ResponsePayloadRevoke setUniqueIdentifier(String uniqueIdentifier) {
        // The identifier is added as a text string item. Returning this lets calls be chained.
        this.add(TextStringItem.create(Tag.Unique_Identifier, uniqueIdentifier));
        return this;
    }

    /**
     * Get the unique identifier.
     *
     * @return the unique identifier.
     */
    public String getUniqueIdentifier() {
        return get(Tag.Unique_Identifier).asTextString();
    }
}
