/*
 * Builds an Import payload from an identifier, a Key_Wrap_Type enumeration, a Replace_Existing
 * flag and two prebuilt structures, the managed object and its template attributes. Each setter
 * adds one item and returns this for chaining.
 */
package cn.lanriza.api.kmip.message;

import cn.lanriza.api.kmip.enumeration.KeyWrapType;
import cn.lanriza.api.kmip.enumeration.Tag;
import cn.lanriza.api.kmip.item.BooleanItem;
import cn.lanriza.api.kmip.item.EnumerationItem;
import cn.lanriza.api.kmip.item.TextStringItem;
import cn.lanriza.api.kmip.object.attribute.TemplateAttributes;
import cn.lanriza.api.kmip.object.managed.ManagedObject;

public class RequestPayloadImport extends RequestPayload {


    public RequestPayloadImport setUniqueIdentifier(String value) {
        add(TextStringItem.create(Tag.Unique_Identifier, value));
        return this;
    }

    public RequestPayloadImport set(KeyWrapType value) {
        add(EnumerationItem.create(Tag.Key_Wrap_Type, value));
        return this;
    }

    /**
     * The managed object and the template attributes are both added unwrapped, so each keeps its
     * own tag in the payload.
     */
    public RequestPayloadImport set(ManagedObject value) {
        add(value);
        return this;
    }

    public RequestPayloadImport set(TemplateAttributes value) {
        add(value);
        return this;
    }

    /**
     * The boolean is stored as a Replace_Existing item even when it is false, so calling this with
     * false still adds the item.
     */
    public RequestPayloadImport setReplaceExisting(boolean value) {
        add(BooleanItem.create(Tag.Replace_Existing, value));
        return this;
    }
}
