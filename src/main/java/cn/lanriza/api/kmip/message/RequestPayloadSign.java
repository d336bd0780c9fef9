/*
 * Builds a Sign payload from a key identifier, optional cryptographic parameters, either the raw
 * data or data that is already digested, and the multi-part fields. Each setter tags its argument,
 * adds it and returns this.
 */
package cn.lanriza.api.kmip.message;

import cn.lanriza.api.kmip.enumeration.Tag;
import cn.lanriza.api.kmip.item.BooleanItem;
import cn.lanriza.api.kmip.item.ByteStringItem;
import cn.lanriza.api.kmip.item.TextStringItem;
import cn.lanriza.api.kmip.object.CryptographicParameters;

public class RequestPayloadSign extends RequestPayload {


    public RequestPayloadSign setUniqueIdentifier(String uniqueIdentifier) {
        add(TextStringItem.create(Tag.Unique_Identifier, uniqueIdentifier));
        return this;
    }

    public RequestPayloadSign set(CryptographicParameters cryptographicParameters) {
        add(cryptographicParameters);
        return this;
    }

    public RequestPayloadSign setData(byte[] bytes) {
        add(ByteStringItem.create(Tag.Data, bytes));
        return this;
    }

    /**
     * Digested_Data is its own item, and this class does not stop a caller from also setting Data
     * in the same payload.
     */
    public RequestPayloadSign setDigestedData(byte[] bytes) {
        add(ByteStringItem.create(Tag.Digested_Data, bytes));
        return this;
    }

    /**
     * The correlation value and the Init and Final indicators are the KMIP fields for multi-part
     * signing, which links the parts and marks the first and last ones.
     */
    public RequestPayloadSign setCorrelationValue(byte[] value) {
        add(ByteStringItem.create(Tag.Correlation_Value, value));
        return this;
    }

    public RequestPayloadSign setInitIndicator(boolean value) {
        add(BooleanItem.create(Tag.Init_Indicator, value));
        return this;
    }

    public RequestPayloadSign setFinalIndicator(boolean value) {
        add(BooleanItem.create(Tag.Final_Indicator, value));
        return this;
    }

}
