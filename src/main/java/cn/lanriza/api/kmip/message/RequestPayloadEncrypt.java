/*
 * Encrypt payload that appends, in call order, the unique identifier, cryptographic parameters,
 * data, IV/counter/nonce, correlation value, init and final indicators and additional
 * authenticated data. It has no setter for an authentication tag. Each setter appends a fresh
 * child, so repeated calls produce duplicates, and casting the result of add back is valid because
 * add returns this.
 */
package cn.lanriza.api.kmip.message;

import cn.lanriza.api.kmip.enumeration.Tag;
import cn.lanriza.api.kmip.item.BooleanItem;
import cn.lanriza.api.kmip.item.ByteStringItem;
import cn.lanriza.api.kmip.item.TextStringItem;
import cn.lanriza.api.kmip.object.CryptographicParameters;

public class RequestPayloadEncrypt extends RequestPayload {
    public RequestPayloadEncrypt setUniqueIdentifier(String uniqueIdentifier) {
        // A null identifier makes create return null and add throw NullPointerException.
        return (RequestPayloadEncrypt) add(TextStringItem.create(Tag.Unique_Identifier, uniqueIdentifier));
    }

    /**
     * The parameters are encoded as they stand now; later edits to them do not reach this payload.
     */
    public RequestPayloadEncrypt set(CryptographicParameters parameters) {
        return (RequestPayloadEncrypt) add(parameters);
    }

    public RequestPayloadEncrypt setData(byte[] data) {
        return (RequestPayloadEncrypt) this.add(ByteStringItem.create(Tag.Data, data));
    }

    public RequestPayloadEncrypt setIVCounterNonce(byte[] ivCounterNonce) {
        return (RequestPayloadEncrypt) this.add(ByteStringItem.create(Tag.IV_Counter_Nonce, ivCounterNonce));
    }

    public RequestPayloadEncrypt setCorrelationValue(byte[] correlationValue) {
        return (RequestPayloadEncrypt) this.add(ByteStringItem.create(Tag.Correlation_Value, correlationValue));
    }

    public RequestPayloadEncrypt setInitIndicator(boolean indicator) {
        return (RequestPayloadEncrypt) this.add(BooleanItem.create(Tag.Init_Indicator, indicator));
    }

    public RequestPayloadEncrypt setFinalIndicator(boolean indicator) {
        return (RequestPayloadEncrypt) this.add(BooleanItem.create(Tag.Final_Indicator, indicator));
    }

    public RequestPayloadEncrypt setAAD(byte[] aad) {
        return (RequestPayloadEncrypt) this.add(ByteStringItem.create(Tag.Authenticated_Encryption_Additional_Data, aad));
    }
}
