/*
 * Read-only view of a payload that lists attribute names. of validates a Response_Payload
 * structure and copies its children into a new instance. getUniqueIdentifier reads the identifier
 * and getAttributeName collects the names.
 */
package cn.lanriza.api.kmip.message;

import cn.lanriza.api.Args;
import cn.lanriza.api.kmip.enumeration.Tag;
import cn.lanriza.api.kmip.item.Item;
import cn.lanriza.api.kmip.item.StructureItem;

import java.util.ArrayList;
import java.util.List;

public class ResponsePayloadGetAttributeList extends ResponsePayload {

    public static ResponsePayloadGetAttributeList of(Item item) {
        Args.notNull(item, "structure");
        Args.check(item.isStructure(), "Expected a structure item");
        final StructureItem structure = (StructureItem) item;
        Args.check(structure.getTag() == Tag.Response_Payload, "Expected tag " + Tag.Response_Payload + ", but tag " + structure.getTag());
        return (ResponsePayloadGetAttributeList) new ResponsePayloadGetAttributeList().addAll(structure.getValue());
    }

    public String getUniqueIdentifier() {
        return get(Tag.Unique_Identifier).asTextString();
    }

    /**
     * Collects the text of every Attribute_Name child in document order, so duplicates are kept.
     * The list is new on each call and empty when there are no names.
     */
    public List<String> getAttributeName() {
        final List<String> attributeNames = new ArrayList<String>();
        for (Item item : getValue()) {
            if (item.getTag() == Tag.Attribute_Name) {
                attributeNames.add(item.asTextString());
            }
        }
        return attributeNames;
    }
}
