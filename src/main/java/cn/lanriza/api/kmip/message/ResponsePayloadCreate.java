/*
 * Read-only view of a Response_Payload structure that exposes its object type, unique identifier
 * and template attributes. of validates the parsed item (non-null, a structure, tagged
 * Response_Payload) and copies its children into a new instance. The getters then look up those
 * children by tag.
 */
package cn.lanriza.api.kmip.message;

import cn.lanriza.api.Args;
import cn.lanriza.api.kmip.enumeration.ObjectType;
import cn.lanriza.api.kmip.enumeration.Tag;
import cn.lanriza.api.kmip.item.Item;
import cn.lanriza.api.kmip.item.StructureItem;
import cn.lanriza.api.kmip.object.attribute.TemplateAttributes;

public class ResponsePayloadCreate extends ResponsePayload {

    public ResponsePayloadCreate() {
    }

    public static ResponsePayloadCreate of(Item item) {
        Args.notNull(item, "structure");
        Args.check(item.isStructure(), "Expected a structure item");
        final StructureItem structure = (StructureItem) item;
        Args.check(structure.getTag() == Tag.Response_Payload, "Expected tag " + Tag.Response_Payload + ", but tag " + structure.getTag());
        return (ResponsePayloadCreate) new ResponsePayloadCreate().addAll(structure.getValue());
    }

    public ObjectType getObjectType() {
        // The result of asEnumeration is cast to ObjectType, so an enumeration of another type
        // under Object_Type raises ClassCastException.
        return (ObjectType) get(Tag.Object_Type).asEnumeration();
    }

    public String getUniqueIdentifier() {
        return get(Tag.Unique_Identifier).asTextString();
    }

    public TemplateAttributes getTemplateAttributes() {
        return TemplateAttributes.of(get(Tag.Template_Attribute));
    }
}
