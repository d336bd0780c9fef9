/*
 * Digest payload that appends cryptographic parameters, data, correlation value and the init and
 * final indicators, in call order. Each setter adds a new child and returns this payload cast
 * back. The parameters structure is copied into the encoding when added, so complete it before
 * calling set.
 */
package cn.lanriza.api.kmip.message;

import cn.lanriza.api.kmip.enumeration.Tag;
import cn.lanriza.api.kmip.item.BooleanItem;
import cn.lanriza.api.kmip.item.ByteStringItem;
import cn.lanriza.api.kmip.object.CryptographicParameters;

public class RequestPayloadDigest extends RequestPayload {
    public RequestPayloadDigest set(CryptographicParameters parameters) {
        return (RequestPayloadDigest) add(parameters);
    }

    public RequestPayloadDigest setData(byte[] data) {
        return (RequestPayloadDigest) add(ByteStringItem.create(Tag.Data, data));
    }

    public RequestPayloadDigest setCorrelationValue(byte[] correlationValue) {
        return (RequestPayloadDigest) add(ByteStringItem.create(Tag.Correlation_Value, correlationValue));
    }

    public RequestPayloadDigest setInitIndicator(boolean indicator) {
        return (RequestPayloadDigest) add(BooleanItem.create(Tag.Init_Indicator, indicator));
    }

    public RequestPayloadDigest setFinalIndicator(boolean indicator) {
        return (RequestPayloadDigest) add(BooleanItem.create(Tag.Final_Indicator, indicator));
    }

}
