/*
 * Payload holding one Unique_Identifier text item. A null identifier makes add throw
 * NullPointerException, since create returns null.
 */
package cn.lanriza.api.kmip.message;

import cn.lanriza.api.kmip.enumeration.Tag;
import cn.lanriza.api.kmip.item.TextStringItem;

public class RequestPayloadActive extends RequestPayload {
    public RequestPayloadActive setUniqueIdentifier(String uniqueIdentifier) {
        return (RequestPayloadActive) add(TextStringItem.create(Tag.Unique_Identifier, uniqueIdentifier));
    }
}
