/*
 * Wraps one Batch_Item structure from a response and gives typed access to its children. The
 * factory method checks the incoming item and copies its children into a new instance. After that,
 * requireSuccess turns a non-success result status into a KMIPException, and the getters read
 * single children by tag and cast them to the expected enum or structure type.
 */
package cn.lanriza.api.kmip.message;

import cn.lanriza.api.Args;
import cn.lanriza.api.kmip.KMIPException;
import cn.lanriza.api.kmip.enumeration.Enumeration;
import cn.lanriza.api.kmip.enumeration.Operation;
import cn.lanriza.api.kmip.enumeration.ResultReason;
import cn.lanriza.api.kmip.enumeration.ResultStatus;
import cn.lanriza.api.kmip.enumeration.Tag;
import cn.lanriza.api.kmip.item.Item;
import cn.lanriza.api.kmip.item.StructureItem;
import cn.lanriza.api.logger.Logger;
import cn.lanriza.api.logger.LoggerFactory;

public class ResponseBatchItem extends StructureItem {
    private static final Logger log = LoggerFactory.getLogger(ResponseBatchItem.class);

    public ResponseBatchItem() {
        super(Tag.Batch_Item);
    }

    /**
     * Args checks that the item is not null, that it is a structure and that its tag is
     * Batch_Item, and each failed check ends the method. The children are then copied into a new
     * object rather than the given structure being reused.
     */
    public static ResponseBatchItem of(Item item) {
        Args.notNull(item, "structure");

        Args.check(item.isStructure(), "Expected a structure item");
        StructureItem struct = (StructureItem) item;
        Args.check(struct.getTag() == Tag.Batch_Item,
                "Expected tag " + Tag.Batch_Item + ", but tag " + struct.getTag());

        ResponseBatchItem responseBatchItem = new ResponseBatchItem();
        responseBatchItem.addAll(struct.getValue());

        return responseBatchItem;
    }

    /**
     * When Result_Status is not Success, the whole item is printed to the warning log and an
     * exception is thrown that carries the message, the reason and the status. A successful item
     * is returned unchanged, so calls can be chained.
     */
    public ResponseBatchItem requireSuccess() {
        Enumeration value = get(Tag.Result_Status).asEnumeration();

        if (value != ResultStatus.Success) {
            log.warn("Get exception response: \n{}", this.print(""));
            throw new KMIPException(
                    get(Tag.Result_Message).asTextString(),
                    (ResultReason) get(Tag.Result_Reason).asEnumeration(),
                    (ResultStatus) value);
        }
        return this;
    }

    public Operation getOperation() {
        return (Operation) get(Tag.Operation).asEnumeration();
    }

    /**
     * The identifier is read as a byte string, while the request payloads write it as a text
     * string.
     */
    public byte[] getUniqueIdentifier() {
        return get(Tag.Unique_Identifier).asByteString();
    }

    public ResultStatus getResultStatus() {
        return (ResultStatus) get(Tag.Result_Status).asEnumeration();
    }

    public ResultReason getResultReason() {
        return (ResultReason) get(Tag.Result_Reason).asEnumeration();
    }

    public String getResultMessage() {
        return get(Tag.Result_Message).asTextString();
    }

    /**
     * The cast needs the Response_Payload child to be a structure, and it throws
     * ClassCastException when that child is some other item.
     */
    public StructureItem getResponsePayload() {
        return (StructureItem) this.get(Tag.Response_Payload);
    }
}
