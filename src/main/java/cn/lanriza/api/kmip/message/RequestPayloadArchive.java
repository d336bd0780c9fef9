/*
 * Payload with a Unique_Identifier text child. Passing null makes create return null, and add then
 * throws NullPointerException.
 */
package cn.lanriza.api.kmip.message;

import cn.lanriza.api.kmip.enumeration.Tag;
import cn.lanriza.api.kmip.item.TextStringItem;

public class RequestPayloadArchive extends RequestPayload {
    public RequestPayloadArchive setUniqueIdentifier(String uniqueIdentifier) {
        return (RequestPayloadArchive) add(TextStringItem.create(Tag.Unique_Identifier, uniqueIdentifier));
    }
}
