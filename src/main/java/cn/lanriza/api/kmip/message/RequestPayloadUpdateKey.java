package cn.lanriza.api.kmip.message;

import cn.lanriza.api.kmip.enumeration.Tag;
import cn.lanriza.api.kmip.item.IntervalItem;
import cn.lanriza.api.kmip.item.TextStringItem;
import cn.lanriza.api.kmip.object.attribute.TemplateAttributes;

/**
 * Note, the Offset field SHALL be interpreted as follows:
 * <p>
 * if greater than zero, then the offset SHALL be added to the current date to determine ActivationDate and DeactivationDate.
 * If less than zero, the offset SHALL be added to the ActivationDate and DeactivationDate attributes of the Existing Managed Cryptographic Object.
 * This can only be done if at least one of these attributes is set.
 */
public class RequestPayloadUpdateKey extends RequestPayload {


    public RequestPayloadUpdateKey setUniqueIdentifier(String value) {
        add(TextStringItem.create(Tag.Unique_Identifier, value));
        return this;
    }

    /**
     * Unlike the re-key payload, this takes an int rather than a Duration. It is still sent as an
     * Interval item, and its sign is read as the note above describes.
     */
    public RequestPayloadUpdateKey setOffset(int value) {
        add(IntervalItem.create(Tag.Offset, value));
        return this;
    }

    /**
     * Template attributes for the updated key are added as their own structure.
     */
    public RequestPayloadUpdateKey set(TemplateAttributes value) {
        add(value);
        return this;
    }
}
