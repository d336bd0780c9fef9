package cn.lanriza.api.kmip.message;

import cn.lanriza.api.kmip.enumeration.Tag;
import cn.lanriza.api.kmip.item.IntervalItem;
import cn.lanriza.api.kmip.item.TextStringItem;
import cn.lanriza.api.kmip.object.attribute.CommonTemplateAttributes;
import cn.lanriza.api.kmip.object.attribute.PrivateKeyTemplateAttributes;
import cn.lanriza.api.kmip.object.attribute.PublicKeyTemplateAttributes;

/**
 * Note, the Offset field SHALL be interpreted as follows:
 * <p>
 * if greater than zero, then the offset SHALL be added to the current date to determine ActivationDate and DeactivationDate.
    If less than zero, the offset SHALL be added to the ActivationDate and DeactivationDate attributes of the Existing Managed Cryptographic Object.
    This can only be done if at least one of these attributes is set.
 */
public class RequestPayloadUpdateKeyPair extends RequestPayload {

    /**
     * The pair is identified by its private key's unique identifier, under
     * Private_Key_Unique_Identifier rather than Unique_Identifier.
     */
    public RequestPayloadUpdateKeyPair setPrivateKeyUniqueIdentifier(String uniqueIdentifier) {
        add(TextStringItem.create(Tag.Private_Key_Unique_Identifier, uniqueIdentifier));
        return this;
    }

    /**
     * Sent as an Interval item; a positive value counts from now, and a negative one from the
     * existing dates.
     */
    public RequestPayloadUpdateKeyPair setOffset(int offset) {
        add(IntervalItem.create(Tag.Offset, offset));
        return this;
    }

    /**
     * Common attributes apply to both keys of the pair. The public and private sets below each
     * apply to one key.
     */
    public RequestPayloadUpdateKeyPair set(CommonTemplateAttributes val) {
        add(val);
        return this;
    }

    public RequestPayloadUpdateKeyPair set(PublicKeyTemplateAttributes val) {
        add(val);
        return this;
    }

    public RequestPayloadUpdateKeyPair set(PrivateKeyTemplateAttributes val) {
        add(val);
        return this;
    }
}
