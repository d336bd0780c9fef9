/*
 * Builds an RNG Retrieve payload from a Data_Length integer and two optional text items naming the
 * RNG algorithm and the RNG mode.
 */
package cn.lanriza.api.kmip.message;

import cn.lanriza.api.kmip.enumeration.Tag;
import cn.lanriza.api.kmip.item.IntegerItem;
import cn.lanriza.api.kmip.item.TextStringItem;

public class RequestPayloadRNGRetrieve extends RequestPayload {


    public RequestPayloadRNGRetrieve setDataLength(int size) {
        add(IntegerItem.create(Tag.Data_Length, size));
        return this;
    }


    /**
     * The algorithm and mode are sent as free text with no check against known values.
     */
    public RequestPayloadRNGRetrieve setRNGAlgorithm(String algorithm) {
        add(TextStringItem.create(Tag.RNG_Algorithm, algorithm));
        return this;
    }

    public RequestPayloadRNGRetrieve setRNGMode(String rngMode) {
        add(TextStringItem.create(Tag.RNG_Mode, rngMode));
        return this;
    }
}
