package cn.lanriza.api.kmip.message;

import cn.lanriza.api.Args;
import cn.lanriza.api.kmip.enumeration.Tag;
import cn.lanriza.api.kmip.item.Item;
import cn.lanriza.api.kmip.item.StructureItem;
import cn.lanriza.api.kmip.object.attribute.PrivateKeyTemplateAttributes;
import cn.lanriza.api.kmip.object.attribute.PublicKeyTemplateAttributes;

/**
 * The Response Payload structure for a Update Key Pair operation.
 */
public class ResponsePayloadUpdateKeyPair extends ResponsePayload {

    /**
     * Construct the ResponsePayload from the specified structure {@link #getValue() value}.
     *
     * @param structure the specified structure.
     * @return the ResponsePayload.
     */
    public static ResponsePayloadUpdateKeyPair of(Item structure) {
        Args.notNull(structure, "structure");
        // Guards the cast on the next line, so keep the two in order.
        Args.check(structure.isStructure(), "Expected a structure item");
        StructureItem s = (StructureItem) structure;
        // Only a Response_Payload structure is accepted, and its children are copied in.
        Args.check(s.getTag() == Tag.Response_Payload, "Expected tag " + Tag.Response_Payload + ", but tag " + s.getTag());
        // The cast relies on addAll returning this instance.
        return (ResponsePayloadUpdateKeyPair) new ResponsePayloadUpdateKeyPair().addAll(s.getValue());
    }

    /**
     * Get the private key unique identifier.
     *
     * @return the private key unique identifier.
     */
    public String getPrivateKeyUniqueIdentifier() {
        // Each key of the pair has its own identifier tag. Swapping the tags here would return the
        // other key's identifier.
        return get(Tag.Private_Key_Unique_Identifier).asTextString();
    }

    /**
     * Get the public key unique identifier.
     *
     * @return the public key unique identifier.
     */
    public String getPublicKeyUniqueIdentifier() {
        return get(Tag.Public_Key_Unique_Identifier).asTextString();
    }

    /**
     * Get the template private key attributes.
     *
     * @return the private key template attributes.
     * @see PrivateKeyTemplateAttributes
     */
    public PrivateKeyTemplateAttributes getPrivateKeyTemplateAttributes() {
        // Private and public templates are read from different tags and wrapped by different
        // types, so each getter must keep its own pairing.
        return PrivateKeyTemplateAttributes.of(get(Tag.Private_Key_Template_Attribute));
    }

    /**
     * Get the template public key attributes.
     *
     * @return the public key template attributes.
     * @see PublicKeyTemplateAttributes
     */
    public PublicKeyTemplateAttributes getPublicKeyTemplateAttributes() {
        // Reads the Public_Key_Template_Attribute tag, distinct from the private key template.
        return PublicKeyTemplateAttributes.of(get(Tag.Public_Key_Template_Attribute));
    }
}
