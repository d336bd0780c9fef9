/*
 * Builds a Get Attributes payload from one Unique_Identifier text item plus any number of
 * Attribute_Name text items.
 */
package cn.lanriza.api.kmip.message;

import cn.lanriza.api.kmip.enumeration.Tag;
import cn.lanriza.api.kmip.item.TextStringItem;

public class RequestPayloadGetAttribute extends RequestPayload {


    public RequestPayloadGetAttribute setUniqueIdentifier(String value) {
        add(TextStringItem.create(Tag.Unique_Identifier, value));
        return this;
    }

    /**
     * Each call passes one more Attribute_Name item to add, so chaining it asks for several
     * attributes.
     */
    public RequestPayloadGetAttribute addAttributeName(String value) {
        add(TextStringItem.create(Tag.Attribute_Name, value));
        return this;
    }


}
