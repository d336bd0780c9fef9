/*
 * Builds a Random payload that holds only a Data_Length integer item.
 */
package cn.lanriza.api.kmip.message;

import cn.lanriza.api.kmip.enumeration.Tag;
import cn.lanriza.api.kmip.item.IntegerItem;

public class RequestPayloadRandom extends RequestPayload {


    public RequestPayloadRandom setDataLength(int length) {
        add(IntegerItem.create(Tag.Data_Length, length));
        return this;
    }

}
