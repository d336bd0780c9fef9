/*
 * Interprets one KMIP batch item structure by its Result_Status. A failure keeps the reason and
 * message, a success keeps the Response_Payload, and requireSuccess turns a failure into a
 * KMIPException.
 */
package cn.lanriza.api.kmip;

import cn.lanriza.api.kmip.enumeration.ResultReason;
import cn.lanriza.api.kmip.enumeration.ResultStatus;
import cn.lanriza.api.kmip.enumeration.Tag;
import cn.lanriza.api.kmip.item.StructureItem;

public class KMIPBatchItem {
    private final ResultStatus status;
    private final ResultReason reason;
    private final String message;
    private final StructureItem payload;

    public KMIPBatchItem(StructureItem structure) {
        status = (ResultStatus) structure.get(Tag.Result_Status).asEnumeration();
        if (status != ResultStatus.Success) {
            reason = (ResultReason) structure.get(Tag.Result_Reason).asEnumeration();
            message = structure.get(Tag.Result_Message).asTextString();
            // Failed items keep no payload, so getPayload returns null for them.
            payload = null;
        } else {
            reason = null;
            // Successful items have an empty message and a null reason.
            message = "";
            payload = (StructureItem) structure.get(Tag.Response_Payload);
        }
    }

    public ResultStatus getStatus() {
        return status;
    }

    public String getComment() {
        if (status == ResultStatus.Success) {
            return "successful";
        }
        // This branch is reached only for failures, where reason was read, and yields text of the
        // form status(reason) - message.
        return status.getName() + "(" + reason.getName() + ") - " + message;
    }

    public StructureItem getPayload() {
        return payload;
    }

    public KMIPBatchItem requireSuccess() {
        if (status != ResultStatus.Success) {
            throw new KMIPException(message, reason, status);
        }
        return this;
    }
}
