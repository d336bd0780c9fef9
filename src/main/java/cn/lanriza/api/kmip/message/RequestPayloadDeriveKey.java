/*
 * Derive-key payload that appends, in call order, the object type, unique identifier, derivation
 * method, derivation parameters and template attributes. The parameter and attribute structures
 * are copied into this payload's encoding when added, so finish them before calling their setters.
 * Each setter appends again if called twice.
 */
package cn.lanriza.api.kmip.message;

import cn.lanriza.api.kmip.enumeration.DerivationMethod;
import cn.lanriza.api.kmip.enumeration.ObjectType;
import cn.lanriza.api.kmip.enumeration.Tag;
import cn.lanriza.api.kmip.item.EnumerationItem;
import cn.lanriza.api.kmip.item.TextStringItem;
import cn.lanriza.api.kmip.object.DerivationParameters;
import cn.lanriza.api.kmip.object.attribute.TemplateAttributes;

public class RequestPayloadDeriveKey extends RequestPayload {
    public RequestPayloadDeriveKey setObjectType(ObjectType objectType) {
        return (RequestPayloadDeriveKey) this.add(EnumerationItem.create(Tag.Object_Type, objectType));
    }

    /**
     * A null identifier makes create return null, and add then throws NullPointerException.
     */
    public RequestPayloadDeriveKey setUniqueIdentifier(String uniqueIdentifier) {
        return (RequestPayloadDeriveKey) this.add(TextStringItem.create(Tag.Unique_Identifier, uniqueIdentifier));
    }

    public RequestPayloadDeriveKey setDerivationMethod(DerivationMethod method) {
        return (RequestPayloadDeriveKey) this.add(EnumerationItem.create(Tag.Derivation_Method, method));
    }

    public RequestPayloadDeriveKey setDerivationParameter(DerivationParameters parameters) {
        return (RequestPayloadDeriveKey) this.add(parameters);
    }

    public RequestPayloadDeriveKey setTemplateAttribute(TemplateAttributes attributes) {
        return (RequestPayloadDeriveKey) this.add(attributes);
    }
}
