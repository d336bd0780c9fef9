/*
 * Builds a MAC request payload from a key identifier, optional cryptographic parameters, the data
 * bytes and the indicators for multi-part use. Each setter wraps its value under one tag, adds it
 * and returns this.
 */
package cn.lanriza.api.kmip.message;

import cn.lanriza.api.kmip.enumeration.Tag;
import cn.lanriza.api.kmip.item.BooleanItem;
import cn.lanriza.api.kmip.item.ByteStringItem;
import cn.lanriza.api.kmip.item.TextStringItem;
import cn.lanriza.api.kmip.object.CryptographicParameters;

public class RequestPayloadMac extends RequestPayload {


    public RequestPayloadMac setUniqueIdentifier(String uniqueIdentifier) {
        add(TextStringItem.create(Tag.Unique_Identifier, uniqueIdentifier));
        return this;
    }

    /**
     * The parameters object is added without a wrapper, so it keeps its own tag.
     */
    public RequestPayloadMac set(CryptographicParameters cryptographicParameters) {
        add(cryptographicParameters);
        return this;
    }

    public RequestPayloadMac setData(byte[] value) {
        add(ByteStringItem.create(Tag.Data, value));
        return this;
    }

    /**
     * In KMIP the correlation value ties one part of a multi-part operation to the earlier ones,
     * and the Init and Final indicators below mark the first and last parts.
     */
    public RequestPayloadMac setCorrelationValue(byte[] value) {
        add(ByteStringItem.create(Tag.Correlation_Value, value));
        return this;
    }

    public RequestPayloadMac setInitIndicator(boolean value) {
        add(BooleanItem.create(Tag.Init_Indicator, value));
        return this;
    }

    public RequestPayloadMac setFinalIndicator(boolean value) {
        add(BooleanItem.create(Tag.Final_Indicator, value));
        return this;
    }
}
