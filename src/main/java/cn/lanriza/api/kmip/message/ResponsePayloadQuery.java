package cn.lanriza.api.kmip.message;

import cn.lanriza.api.Args;
import cn.lanriza.api.kmip.enumeration.ObjectType;
import cn.lanriza.api.kmip.enumeration.Operation;
import cn.lanriza.api.kmip.enumeration.Tag;
import cn.lanriza.api.kmip.item.Item;
import cn.lanriza.api.kmip.item.StructureItem;

/**
 * The Response Payload structure for a Query operation.
 */
public class ResponsePayloadQuery extends ResponsePayload {

    /**
     * Construct the ResponsePayload from the specified structure {@link #getValue() value}.
     *
     * @param structure the specified structure.
     * @return the ResponsePayload.
     */
    public static ResponsePayloadQuery of(Item structure) {
        Args.notNull(structure, "structure");
        // Must pass before the cast on the next line.
        Args.check(structure.isStructure(), "Expected a structure item");
        StructureItem s = (StructureItem) structure;
        // Rejects a structure with any other tag. Only its children are copied into the payload.
        Args.check(s.getTag() == Tag.Response_Payload, "Expected tag " + Tag.Response_Payload + ", but tag " + s.getTag());
        // The cast relies on addAll returning this instance.
        return (ResponsePayloadQuery) new ResponsePayloadQuery().addAll(s.getValue());
    }

    /**
     * Get the operation.
     *
     * @return the operation.
     */
    public Operation getOperation() {
        // The cast assumes asEnumeration yields an Operation for this tag.
        return (Operation) get(Tag.Operation).asEnumeration();
    }

    /**
     * Get the object type.
     *
     * @return the object type.
     */
    public ObjectType getObjectType() {
        // The cast assumes an ObjectType for this tag.
        return (ObjectType) get(Tag.Object_Type).asEnumeration();
    }
}
