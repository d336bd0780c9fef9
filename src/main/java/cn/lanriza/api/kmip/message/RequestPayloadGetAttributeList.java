/*
 * Builds a Get Attribute List payload that carries only the Unique_Identifier text item of the
 * object.
 */
package cn.lanriza.api.kmip.message;

import cn.lanriza.api.kmip.enumeration.Tag;
import cn.lanriza.api.kmip.item.TextStringItem;

public class RequestPayloadGetAttributeList extends RequestPayload {


    public RequestPayloadGetAttributeList setUniqueIdentifier(String value) {
        add(TextStringItem.create(Tag.Unique_Identifier, value));
        return this;
    }

}
