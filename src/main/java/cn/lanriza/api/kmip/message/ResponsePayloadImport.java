/*
 * Typed view of a Response_Payload structure that carries a unique identifier. of validates the
 * parsed item and copies its children into a new instance. The setter and the getter then write
 * and read the Unique_Identifier text child.
 */
package cn.lanriza.api.kmip.message;

import cn.lanriza.api.Args;
import cn.lanriza.api.kmip.enumeration.Tag;
import cn.lanriza.api.kmip.item.Item;
import cn.lanriza.api.kmip.item.StructureItem;
import cn.lanriza.api.kmip.item.TextStringItem;

public class ResponsePayloadImport extends ResponsePayload {

    public static ResponsePayloadImport of(Item item) {
        Args.notNull(item, "structure");
        Args.check(item.isStructure(), "Expected a structure item");
        final StructureItem structure = (StructureItem) item;
        Args.check(structure.getTag() == Tag.Response_Payload, "Expected tag " + Tag.Response_Payload + ", but tag " + structure.getTag());
        return (ResponsePayloadImport) new ResponsePayloadImport().addAll(structure.getValue());
    }

    /**
     * Creates a new Unique_Identifier text item from the string and adds it as a child, returning
     * this for chaining.
     */
    public ResponsePayloadImport setUniqueIdentifier(String uniqueIdentifier) {
        super.add(TextStringItem.create(Tag.Unique_Identifier, uniqueIdentifier));
        return this;
    }

    public String getUniqueIdentifier() {
        return get(Tag.Unique_Identifier).asTextString();
    }

}
