/*
 * Builds a Register payload from an Object_Type enumeration, the template attributes and the
 * managed object to store. The two structures are added unwrapped.
 */
package cn.lanriza.api.kmip.message;

import cn.lanriza.api.kmip.enumeration.ObjectType;
import cn.lanriza.api.kmip.enumeration.Tag;
import cn.lanriza.api.kmip.item.EnumerationItem;
import cn.lanriza.api.kmip.object.attribute.TemplateAttributes;
import cn.lanriza.api.kmip.object.managed.ManagedObject;

public class RequestPayloadRegister extends RequestPayload {


    /**
     * The type given here is a separate item and is not derived from the managed object passed
     * later.
     */
    public RequestPayloadRegister set(ObjectType objectType) {
        add(EnumerationItem.create(Tag.Object_Type, objectType));
        return this;
    }

    public RequestPayloadRegister set(TemplateAttributes value) {
        add(value);
        return this;
    }

    public RequestPayloadRegister set(ManagedObject value) {
        add(value);
        return this;
    }
}
