/*
 * Builds a Query payload, in which each call to set adds one Query_Function enumeration item.
 */
package cn.lanriza.api.kmip.message;

import cn.lanriza.api.kmip.enumeration.QueryFunction;
import cn.lanriza.api.kmip.enumeration.Tag;
import cn.lanriza.api.kmip.item.EnumerationItem;

public class RequestPayloadQuery extends RequestPayload {


    /**
     * It can be called several times to ask for several query functions in one request.
     */
    public RequestPayloadQuery set(QueryFunction queryFunction) {
        add(EnumerationItem.create(Tag.Query_Function, queryFunction));
        return this;
    }
}
