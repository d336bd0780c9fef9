/*
 * Builds a Verify payload from a key identifier, optional cryptographic parameters, the signed
 * data or its digest, the signature bytes and the multi-part fields. Each setter wraps one value
 * under a fixed tag, passes it to add and returns this for chaining.
 */
package cn.lanriza.api.kmip.message;

import cn.lanriza.api.kmip.enumeration.Tag;
import cn.lanriza.api.kmip.item.BooleanItem;
import cn.lanriza.api.kmip.item.ByteStringItem;
import cn.lanriza.api.kmip.item.TextStringItem;
import cn.lanriza.api.kmip.object.CryptographicParameters;

public class RequestPayloadVerify extends RequestPayload {


    public RequestPayloadVerify setUniqueIdentifier(String uniqueIdentifier) {
        add(TextStringItem.create(Tag.Unique_Identifier, uniqueIdentifier));
        return this;
    }

    public RequestPayloadVerify set(CryptographicParameters cryptographicParameters) {
        add(cryptographicParameters);
        return this;
    }

    public RequestPayloadVerify setData(byte[] bytes) {
        add(ByteStringItem.create(Tag.Data, bytes));
        return this;
    }

    /**
     * The signature under test goes under Signature_Data, which is kept apart from the Data item
     * that holds the signed content.
     */
    public RequestPayloadVerify setSignatureData(byte[] bytes) {
        add(ByteStringItem.create(Tag.Signature_Data, bytes));
        return this;
    }

    /**
     * Digested_Data and Data are independent items, and nothing here enforces that only one of
     * them is set.
     */
    public RequestPayloadVerify setDigestedData(byte[] bytes) {
        add(ByteStringItem.create(Tag.Digested_Data, bytes));
        return this;
    }

    /**
     * For a multi-part verify in KMIP, the correlation value joins the parts, and the Init and
     * Final indicators below flag the first and last calls.
     */
    public RequestPayloadVerify setCorrelationValue(byte[] value) {
        add(ByteStringItem.create(Tag.Correlation_Value, value));
        return this;
    }

    public RequestPayloadVerify setInitIndicator(boolean value) {
        add(BooleanItem.create(Tag.Init_Indicator, value));
        return this;
    }

    public RequestPayloadVerify setFinalIndicator(boolean value) {
        add(BooleanItem.create(Tag.Final_Indicator, value));
        return this;
    }

}
