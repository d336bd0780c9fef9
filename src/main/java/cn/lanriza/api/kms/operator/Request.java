package cn.lanriza.api.kms.operator;

import cn.lanriza.api.Args;
import cn.lanriza.api.kmip.enumeration.Tag;
import cn.lanriza.api.kmip.item.EnumerationItem;
import cn.lanriza.api.kmip.item.StructureItem;
import cn.lanriza.api.kmip.message.BatchItem;
import cn.lanriza.api.kmip.message.ResponseBatchItem;
import cn.lanriza.api.kmip.message.ResponseMessage;
import cn.lanriza.api.kms.Retrievable;

import java.io.IOException;
import java.util.List;

/**
 * Generic request, is responsible for creating the request to response.
 *
 * @param <T> the response type
 */
public abstract class Request<T> implements Retrievable<T> {
    protected final Operator operator;
    protected final BatchItem item;

    /**
     * The Operation enumeration goes in first, so the payload added later in retrieve always
     * follows it in the batch item.
     */
    protected Request(Operator operator) {
        this.item = new BatchItem();
        this.operator = operator;
        this.item.add(EnumerationItem.create(Tag.Operation, operator.operation()));
    }

    /**
     * Each call appends the payload to the item and the item to the shared operator request, so
     * call this once per Request.
     */
    @Override
    public T retrieve() throws IOException {

        /// Adds the request payload to the batch item.
        this.item.add(requestPayload());

        /// Adds the batch item to current operator request.
        operator.request().add(item);

        /// Use the operator to retrieve result.
        ResponseMessage message = operator.retrieve();

        /// Check there is exactly one `Batch Item`.
        final List<ResponseBatchItem> items = message.getBatchItems();
        // Exactly one batch item was sent, so the response must hold exactly one; any other count
        // fails here.
        Args.check(items.size() == 1, "Can not find valid ResponseBatchItem");

        /// Check `Operation Result` is success and get `Response Payload`
        final ResponseBatchItem batchItem = items.get(0).requireSuccess();

        /// Create the response from response payload.
        return responsePayload(batchItem.getResponsePayload());
    }

    /**
     * Returns the request payload.
     */
    protected abstract StructureItem requestPayload();

    /**
     * Convert from response payload to response.
     */
    protected abstract T responsePayload(StructureItem payload);
}
