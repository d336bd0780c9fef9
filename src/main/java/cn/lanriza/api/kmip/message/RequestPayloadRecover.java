/*
 * Builds a Recover payload that carries only the Unique_Identifier text item.
 */
package cn.lanriza.api.kmip.message;

import cn.lanriza.api.kmip.enumeration.Tag;
import cn.lanriza.api.kmip.item.TextStringItem;

public class RequestPayloadRecover extends RequestPayload {


    public RequestPayloadRecover setUniqueIdentifier(String value) {
        add(TextStringItem.create(Tag.Unique_Identifier, value));
        return this;
    }

}
