/*
 * Models a response message as a structure that holds a header and batch items. of rebuilds one
 * from a parsed Response_Message item. set and addBatchItem append children and return this so
 * calls can be chained. The getters turn the matching children back into typed wrappers.
 */
package cn.lanriza.api.kmip.message;

import cn.lanriza.api.Args;
import cn.lanriza.api.kmip.enumeration.Tag;
import cn.lanriza.api.kmip.item.Item;
import cn.lanriza.api.kmip.item.StructureItem;

import java.util.ArrayList;
import java.util.List;

public class ResponseMessage extends StructureItem {

    public ResponseMessage() {
        super(Tag.Response_Message);
    }

    public static ResponseMessage of(Item item) {
        Args.notNull(item, "structure");
        Args.check(item.isStructure(), "Expected a structure item");
        final StructureItem structure = (StructureItem) item;
        Args.check(structure.getTag() == Tag.Response_Message, "Expected tag " + Tag.Response_Message + ", but tag " + structure.getTag());
        return (ResponseMessage) new ResponseMessage().addAll(structure.getValue());
    }

    public ResponseMessage set(ResponseHead header) {
        super.add(header);
        return this;
    }

    public ResponseHead getResponseHead() {
        // Builds a new ResponseHead from the Response_Header child on every call, through
        // ResponseHead.of, which repeats the structure and tag checks.
        return ResponseHead.of(get(Tag.Response_Header));
    }

    public ResponseMessage addBatchItem(ResponseBatchItem batchItem) {
        super.add(batchItem);
        return this;
    }

    /**
     * Scans all children in order and converts only those tagged Batch_Item. It returns a new list
     * on each call, which is empty when no child matches.
     */
    public List<ResponseBatchItem> getBatchItems() {
        final ArrayList<ResponseBatchItem> batchItems = new ArrayList<ResponseBatchItem>();
        for (Item item : getValue()) {
            if (item.getTag() == Tag.Batch_Item) {
                batchItems.add(ResponseBatchItem.of(item));
            }
        }
        return batchItems;
    }

}
