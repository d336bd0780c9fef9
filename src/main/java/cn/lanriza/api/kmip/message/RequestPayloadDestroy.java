/*
 * Payload with a single Unique_Identifier text child. A null identifier makes create return null
 * and add throw NullPointerException.
 */
package cn.lanriza.api.kmip.message;

import cn.lanriza.api.kmip.enumeration.Tag;
import cn.lanriza.api.kmip.item.TextStringItem;

public class RequestPayloadDestroy extends RequestPayload {
    public RequestPayloadDestroy setUniqueIdentifier(String uniqueIdentifier) {
        return (RequestPayloadDestroy) add(TextStringItem.create(Tag.Unique_Identifier, uniqueIdentifier));
    }
}
