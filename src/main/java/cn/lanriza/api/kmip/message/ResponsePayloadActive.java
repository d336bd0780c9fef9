/*
 * Reads and writes the Unique_Identifier text item of a Response_Payload structure. of checks that
 * the item is a non-null structure with that tag and copies its children into a new instance.
 * getUniqueIdentifier then reads the identifier back as text.
 */
package cn.lanriza.api.kmip.message;

import cn.lanriza.api.Args;
import cn.lanriza.api.kmip.enumeration.Tag;
import cn.lanriza.api.kmip.item.Item;
import cn.lanriza.api.kmip.item.StructureItem;
import cn.lanriza.api.kmip.item.TextStringItem;

public class ResponsePayloadActive extends ResponsePayload {

    public static ResponsePayloadActive of(Item item) {
        Args.notNull(item, "structure");
        Args.check(item.isStructure(), "Expected a structure item");
        final StructureItem structure = (StructureItem) item;
        Args.check(structure.getTag() == Tag.Response_Payload, "Expected tag " + Tag.Response_Payload + ", but tag " + structure.getTag());
        return (ResponsePayloadActive) new ResponsePayloadActive().addAll(structure.getValue());
    }

    /**
     * Creates a new Unique_Identifier text item from the string and adds it as a child, then
     * returns this for chaining.
     */
    public ResponsePayloadActive setUniqueIdentifier(String uniqueIdentifier) {
        super.add(TextStringItem.create(Tag.Unique_Identifier, uniqueIdentifier));
        return this;
    }

    public String getUniqueIdentifier() {
        return get(Tag.Unique_Identifier).asTextString();
    }
}
