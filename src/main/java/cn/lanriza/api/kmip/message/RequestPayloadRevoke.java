/*
 * Builds a Revoke payload from the object identifier, a revocation reason structure and an
 * optional compromise date.
 */
package cn.lanriza.api.kmip.message;

import cn.lanriza.api.kmip.enumeration.Tag;
import cn.lanriza.api.kmip.item.DateTimeItem;
import cn.lanriza.api.kmip.item.TextStringItem;
import cn.lanriza.api.kmip.object.RevocationReason;

import java.util.Date;

public class RequestPayloadRevoke extends RequestPayload {


    public RequestPayloadRevoke setUniqueIdentifier(String value) {
        add(TextStringItem.create(Tag.Unique_Identifier, value));
        return this;
    }

    public RequestPayloadRevoke set(RevocationReason value) {
        add(value);
        return this;
    }

    /**
     * The only Date overload always stores the date under Compromise_Occurrence_Date, so a date
     * passed here is never read as any other date.
     */
    public RequestPayloadRevoke set(Date value) {
        add(DateTimeItem.create(Tag.Compromise_Occurrence_Date, value));
        return this;
    }

}
