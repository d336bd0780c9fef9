package cn.lanriza.api.kmip.message;

import cn.lanriza.api.kmip.enumeration.Tag;
import cn.lanriza.api.kmip.item.IntervalItem;
import cn.lanriza.api.kmip.item.TextStringItem;
import cn.lanriza.api.kmip.object.attribute.TemplateAttributes;

import java.time.Duration;

/**
 * Note, the Offset field SHALL be interpreted as follows: if greater than zero, then the offset SHALL be added to the current date to determine ActivationDate and DeactivationDate. If less than zero, the offset SHALL be added to the ActivationDate and DeactivationDate attributes of the Existing Managed Cryptographic Object. This can only be done if at least one of these attributes is set.
 */
public class RequestPayloadReKey extends RequestPayload {


    public RequestPayloadReKey setUniqueIdentifier(String value) {
        add(TextStringItem.create(Tag.Unique_Identifier, value));
        return this;
    }

    /**
     * The Duration goes into an Interval item. As the note above says, its sign picks the base
     * date for activation and deactivation.
     */
    public RequestPayloadReKey setOffset(Duration value) {
        add(IntervalItem.create(Tag.Offset, value));
        return this;
    }

    /**
     * Template attributes for the new key are added as their own structure.
     */
    public RequestPayloadReKey setTemplateAttribute(TemplateAttributes attributes) {
        this.add(attributes);
        return this;
    }
}
