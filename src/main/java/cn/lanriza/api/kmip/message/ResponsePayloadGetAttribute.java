/*
 * Read-only view of an attribute-query response payload. of validates and copies a
 * Response_Payload structure. getAttributes converts every Attribute child into an Attribute, and
 * getAttribute searches that list by name.
 */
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

public class ResponsePayloadGetAttribute extends ResponsePayload {

    public static ResponsePayloadGetAttribute of(Item item) {
        Args.notNull(item, "structure");
        Args.check(item.isStructure(), "Expected a structure item");
        final StructureItem structure = (StructureItem) item;
        Args.check(structure.getTag() == Tag.Response_Payload, "Expected tag " + Tag.Response_Payload + ", but tag " + structure.getTag());
        return (ResponsePayloadGetAttribute) new ResponsePayloadGetAttribute().addAll(structure.getValue());
    }

    public String getUniqueIdentifier() {
        return get(Tag.Unique_Identifier).asTextString();
    }

    /**
     * Scans the children in order and builds a new list on each call, which is empty when there is
     * no Attribute child.
     */
    public List<Attribute> getAttributes() {
        final List<Attribute> attributes = new ArrayList<Attribute>();
        for (Item item : getValue()) {
            if (item.getTag() == Tag.Attribute) {
                attributes.add(Attribute.of(item));
            }
        }
        return attributes;
    }

    /**
     * Rebuilds the full list, then returns the first attribute whose name equals
     * attributeName.getName(); with two matches, the earlier one is returned. Objects.equals
     * accepts null names, but a null attributeName throws NullPointerException.
     */
    public Optional<Attribute> getAttribute(Tag attributeName) {
        final List<Attribute> attributes = getAttributes();
        for (Attribute attribute : attributes) {
            if (Objects.equals(attributeName.getName(), attribute.getName())) {
                return Optional.of(attribute);
            }
        }
        return Optional.empty();
    }

}
