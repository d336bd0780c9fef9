package cn.lanriza.api.kmip.message;

import cn.lanriza.api.Args;
import cn.lanriza.api.kmip.enumeration.Tag;
import cn.lanriza.api.kmip.item.Item;
import cn.lanriza.api.kmip.item.StructureItem;
import cn.lanriza.api.kmip.object.attribute.TemplateAttributes;

/**
 * The Response Payload structure for a Register operation.
 */
public class ResponsePayloadRegister extends ResponsePayload {

    /**
     * Construct the ResponsePayload from the specified structure {@link #getValue() value}.
     *
     * @param structure the specified structure.
     * @return the ResponsePayload.
     */
    public static ResponsePayloadRegister of(Item structure) {
        Args.notNull(structure, "structure");
        // Guards the cast on the next line, so keep the two in order.
        Args.check(structure.isStructure(), "Expected a structure item");
        StructureItem s = (StructureItem) structure;
        // Only a Response_Payload structure is accepted, and its children are copied in.
        Args.check(s.getTag() == Tag.Response_Payload, "Expected tag " + Tag.Response_Payload + ", but tag " + s.getTag());
        // The cast relies on addAll returning this instance.
        return (ResponsePayloadRegister) new ResponsePayloadRegister().addAll(s.getValue());
    }

    /**
     * Get the unique identifier.
     *
     * @return the unique identifier.
     */
    public String getUniqueIdentifier() {
        return get(Tag.Unique_Identifier).asTextString();
    }

    /**
     * Get the template attributes.
     *
     * @return the template attributes.
     */
    public TemplateAttributes getTemplateAttributes() {
        // The Template_Attribute item is wrapped by TemplateAttributes.of rather than returned
        // raw.
        return TemplateAttributes.of(get(Tag.Template_Attribute));
    }
}
