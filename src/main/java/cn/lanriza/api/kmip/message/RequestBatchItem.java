/*
 * Batch item whose setters append the operation, a unique batch item ID and a payload, in call
 * order. Each setter returns this cast back, which holds because add returns the same object.
 */
package cn.lanriza.api.kmip.message;

import cn.lanriza.api.kmip.enumeration.Operation;
import cn.lanriza.api.kmip.enumeration.Tag;
import cn.lanriza.api.kmip.item.ByteStringItem;
import cn.lanriza.api.kmip.item.EnumerationItem;

public class RequestBatchItem extends BatchItem {
    public RequestBatchItem set(Operation operation) {
        return (RequestBatchItem) add(EnumerationItem.create(Tag.Operation, operation));
    }

    public RequestBatchItem setUniqueBatchItemID(byte[] id) {
        return (RequestBatchItem) add(ByteStringItem.create(Tag.Unique_Batch_Item_ID, id));
    }

    public RequestBatchItem set(RequestPayload payload) {
        return (RequestBatchItem) add(payload);
    }
}
