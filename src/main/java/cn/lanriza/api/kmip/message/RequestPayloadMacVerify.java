/*
 * Builds a MAC Verify payload with the same fluent pattern as the MAC payload, plus a MAC_Data
 * byte string holding the value to check. Each setter tags its argument, passes it to add and
 * returns this so that the identifier, parameters, data and MAC can be chained in one expression.
 */
package cn.lanriza.api.kmip.message;

import cn.lanriza.api.kmip.enumeration.Tag;
import cn.lanriza.api.kmip.item.BooleanItem;
import cn.lanriza.api.kmip.item.ByteStringItem;
import cn.lanriza.api.kmip.item.TextStringItem;
import cn.lanriza.api.kmip.object.CryptographicParameters;

public class RequestPayloadMacVerify extends RequestPayload {


    public RequestPayloadMacVerify setUniqueIdentifier(String uniqueIdentifier) {
        add(TextStringItem.create(Tag.Unique_Identifier, uniqueIdentifier));
        return this;
    }

    public RequestPayloadMacVerify set(CryptographicParameters cryptographicParameters) {
        add(cryptographicParameters);
        return this;
    }

    public RequestPayloadMacVerify setData(byte[] value) {
        add(ByteStringItem.create(Tag.Data, value));
        return this;
    }

    /**
     * The MAC value is stored under the MAC_Data tag, not under a tag named after the method.
     */
    public RequestPayloadMacVerify setMac(byte[] value) {
        add(ByteStringItem.create(Tag.MAC_Data, value));
        return this;
    }

    /**
     * The correlation value and the Init and Final indicators are the KMIP fields for a multi-part
     * verify, which links its parts with a correlation value and marks its first and last calls.
     */
    public RequestPayloadMacVerify setCorrelationValue(byte[] value) {
        add(ByteStringItem.create(Tag.Correlation_Value, value));
        return this;
    }

    public RequestPayloadMacVerify setInitIndicator(boolean value) {
        add(BooleanItem.create(Tag.Init_Indicator, value));
        return this;
    }

    public RequestPayloadMacVerify setFinalIndicator(boolean value) {
        add(BooleanItem.create(Tag.Final_Indicator, value));
        return this;
    }
}
