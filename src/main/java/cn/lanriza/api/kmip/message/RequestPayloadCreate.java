/*
 * Create payload that appends an Object_Type enumeration and template attributes in call order.
 * The attributes' bytes are copied when they are added, so finish building them before calling
 * set.
 */
package cn.lanriza.api.kmip.message;

import cn.lanriza.api.kmip.enumeration.ObjectType;
import cn.lanriza.api.kmip.enumeration.Tag;
import cn.lanriza.api.kmip.item.EnumerationItem;
import cn.lanriza.api.kmip.object.attribute.TemplateAttributes;

public class RequestPayloadCreate extends RequestPayload {
    public RequestPayloadCreate set(ObjectType type) {
        return (RequestPayloadCreate) add(EnumerationItem.create(Tag.Object_Type, type));
    }

    public RequestPayloadCreate set(TemplateAttributes attribute) {
        return (RequestPayloadCreate) add(attribute);
    }
}
