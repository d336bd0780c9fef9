/*
 * Empty Request_Payload structure; the operation-specific subclasses append its children.
 */
package cn.lanriza.api.kmip.message;

import cn.lanriza.api.kmip.enumeration.Tag;
import cn.lanriza.api.kmip.item.StructureItem;

public class RequestPayload extends StructureItem {
    public RequestPayload() {
        super(Tag.Request_Payload);
    }
}
