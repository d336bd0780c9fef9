/*
 * Top-level Request_Message structure that encodes the header and batch items in call order. Add
 * each batch item only once it is complete.
 */
package cn.lanriza.api.kmip.message;

import cn.lanriza.api.kmip.enumeration.Tag;
import cn.lanriza.api.kmip.item.StructureItem;

public class RequestMessage extends StructureItem {

    public RequestMessage() {
        super(Tag.Request_Message);
    }

    public RequestMessage set(RequestHead head) {
        return (RequestMessage) this.add(head);
    }

    public RequestMessage addBatchItem(RequestBatchItem item) {
        return (RequestMessage) this.add(item);
    }
}
