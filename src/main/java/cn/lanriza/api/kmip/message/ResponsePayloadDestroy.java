/*
 * Typed view of a Response_Payload structure that carries a unique identifier. of checks the item
 * for null, for being a structure and for the Response_Payload tag, then copies its children into
 * a new instance. The setter and the getter handle the Unique_Identifier text child.
 */
package cn.lanriza.api.kmip.message;

import cn.lanriza.api.Args;
import cn.lanriza.api.kmip.enumeration.Tag;
import cn.lanriza.api.kmip.item.Item;
import cn.lanriza.api.kmip.item.StructureItem;
import cn.lanriza.api.kmip.item.TextStringItem;

public class ResponsePayloadDestroy extends ResponsePayload {

    public static ResponsePayloadDestroy of(Item item) {
        Args.notNull(item, "structure");
        Args.check(item.isStructure(), "Expected a structure item");
        final StructureItem structure = (StructureItem) item;
        Args.check(structure.getTag() == Tag.Response_Payload, "Expected tag " + Tag.Response_Payload + ", but tag " + structure.getTag());
        return (ResponsePayloadDestroy) new ResponsePayloadDestroy().addAll(structure.getValue());
    }

    /**
     * Builds a Unique_Identifier text item from the string and adds it as a child, returning this
     * for chaining.
     */
    public ResponsePayloadDestroy setUniqueIdentifier(String uniqueIdentifier) {
        super.add(TextStringItem.create(Tag.Unique_Identifier, uniqueIdentifier));
        return this;
    }

    public String getUniqueIdentifier() {
        return get(Tag.Unique_Identifier).asTextString();
    }
}
