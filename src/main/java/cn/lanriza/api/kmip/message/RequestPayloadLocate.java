/*
 * Builds a Locate payload of paging limits (Maximum_Items, Offset_Items), a storage status mask, a
 * group member filter and search attributes. Each search attribute is an Attribute whose name
 * comes from the matching tag's name, with its value wrapped under the Attribute_Value tag.
 */
package cn.lanriza.api.kmip.message;

import cn.lanriza.api.kmip.enumeration.ObjectGroupMember;
import cn.lanriza.api.kmip.enumeration.ObjectType;
import cn.lanriza.api.kmip.enumeration.StorageStatusMask;
import cn.lanriza.api.kmip.enumeration.Tag;
import cn.lanriza.api.kmip.item.EnumerationItem;
import cn.lanriza.api.kmip.item.IntegerItem;
import cn.lanriza.api.kmip.item.StructureItem;
import cn.lanriza.api.kmip.object.attribute.Attribute;
import cn.lanriza.api.kmip.object.attribute.Name;

public class RequestPayloadLocate extends RequestPayload {


    public RequestPayloadLocate setMaximumItems(int value) {
        add(IntegerItem.create(Tag.Maximum_Items, value));
        return this;
    }

    public RequestPayloadLocate setOffsetItems(int value) {
        add(IntegerItem.create(Tag.Offset_Items, value));
        return this;
    }


    public RequestPayloadLocate setStorageStatusMask(StorageStatusMask value) {
        add(EnumerationItem.create(Tag.Storage_Status_Mask, value));
        return this;
    }

    public RequestPayloadLocate setObjectGroupMember(ObjectGroupMember value) {
        add(EnumerationItem.create(Tag.Object_Group_Member, value));
        return this;
    }

    /**
     * The type is not added under Object_Type itself but is wrapped in an Attribute named after
     * Tag.Object_Type, with its value in an Attribute_Value enumeration.
     */
    public RequestPayloadLocate addAttribute(ObjectType value) {
        add(new Attribute().setName(Tag.Object_Type.getName())
                .setAttributeValue(EnumerationItem.create(Tag.Attribute_Value, value)));
        return this;
    }

    /**
     * The children of the Name are copied into a new Attribute_Value structure rather than the
     * Name being nested, so the attribute value holds the Name's fields directly.
     */
    public RequestPayloadLocate addAttribute(Name value) {
        add(new Attribute().setName(Tag.Name.getName())
                .setAttributeValue(StructureItem.create(Tag.Attribute_Value).addAll(value.getValue())));
        return this;
    }

}
