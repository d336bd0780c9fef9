package cn.lanriza.api.kmip.message;

import cn.lanriza.api.Args;
import cn.lanriza.api.kmip.enumeration.Tag;
import cn.lanriza.api.kmip.item.Item;
import cn.lanriza.api.kmip.item.StructureItem;
import cn.lanriza.api.kmip.object.attribute.Attribute;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

/**
 * The Response Payload structure for a Modify Attribute operation.
 */
public class ResponsePayloadModifyAttribute extends ResponsePayload {

    /**
     * Construct the ResponsePayload from the specified structure {@link #getValue() value}.
     *
     * @param structure the specified structure.
     * @return the ResponsePayload.
     */
    public static ResponsePayloadModifyAttribute of(Item structure) {
        Args.notNull(structure, "structure");
        // Checked before the cast below, which would otherwise fail on a non-structure item.
        Args.check(structure.isStructure(), "Expected a structure item");
        StructureItem s = (StructureItem) structure;
        // The children of the Response_Payload wrapper are copied in; the wrapper itself is not
        // kept.
        Args.check(s.getTag() == Tag.Response_Payload, "Expected tag " + Tag.Response_Payload + ", but tag " + s.getTag());
        // The cast relies on addAll returning this instance.
        return (ResponsePayloadModifyAttribute) new ResponsePayloadModifyAttribute().addAll(s.getValue());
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
     * Get the attributes.
     *
     * @return the attributes.
     */
    public List<Attribute> getAttributes() {
        // A new list is built on each call. It is empty when no Attribute item is present.
        List<Attribute> attributes = new ArrayList<Attribute>();
        for (Item item : this.getValue()) {
            // Items with other tags, such as the unique identifier, are skipped. The result keeps
            // payload order.
            if (item.getTag() == Tag.Attribute) {
                attributes.add(Attribute.of(item));
            }
        }
        return attributes;
    }

    /**
     * Get the attribute of the specified {@link Attribute#getName() name}.
     *
     * @param attributeName the specified attribute name.
     * @return the attribute, empty if not exist.
     */
    public Optional<Attribute> getAttribute(Tag attributeName) {
        // Every attribute is rebuilt on each lookup.
        List<Attribute> attributes = this.getAttributes();
        for (Attribute attribute : attributes) {
            // If names repeat, the first match wins. A null attributeName throws here.
            if (Objects.equals(attributeName.getName(), attribute.getName())) {
                return Optional.of(attribute);
            }
        }
        return Optional.empty();
    }
}
