/*
 * Read-only view of a key-pair response payload. of validates a parsed Response_Payload structure
 * and copies its children into a new instance. The getters read the private and public key
 * identifiers as text, and wrap the two template-attribute children through their own of
 * factories.
 */
package cn.lanriza.api.kmip.message;

import cn.lanriza.api.Args;
import cn.lanriza.api.kmip.enumeration.Tag;
import cn.lanriza.api.kmip.item.Item;
import cn.lanriza.api.kmip.item.StructureItem;
import cn.lanriza.api.kmip.object.attribute.PrivateKeyTemplateAttributes;
import cn.lanriza.api.kmip.object.attribute.PublicKeyTemplateAttributes;

public class ResponsePayloadCreateKeyPair extends ResponsePayload {

    public static ResponsePayloadCreateKeyPair of(Item item) {
        Args.notNull(item, "structure");
        Args.check(item.isStructure(), "Expected a structure item");
        final StructureItem structure = (StructureItem) item;
        Args.check(structure.getTag() == Tag.Response_Payload, "Expected tag " + Tag.Response_Payload + ", but tag " + structure.getTag());
        return (ResponsePayloadCreateKeyPair) new ResponsePayloadCreateKeyPair().addAll(structure.getValue());
    }

    /**
     * The two identifiers sit under separate tags, so each getter reads only the value for its own
     * key.
     */
    public String getPrivateKeyUniqueIdentifier() {
        return get(Tag.Private_Key_Unique_Identifier).asTextString();
    }

    public String getPublicKeyUniqueIdentifier() {
        return get(Tag.Public_Key_Unique_Identifier).asTextString();
    }

    public PrivateKeyTemplateAttributes getPrivateKeyTemplateAttributes() {
        // Wraps the child item anew on each call; any parsing of it is left to
        // PrivateKeyTemplateAttributes.of.
        return PrivateKeyTemplateAttributes.of(get(Tag.Private_Key_Template_Attribute));
    }

    public PublicKeyTemplateAttributes getPublicKeyTemplateAttributes() {
        return PublicKeyTemplateAttributes.of(get(Tag.Public_Key_Template_Attribute));
    }

}
