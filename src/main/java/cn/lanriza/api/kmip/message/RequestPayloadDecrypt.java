/*
 * Decrypt payload whose setters append children in call order: unique identifier, cryptographic
 * parameters, data, IV/counter/nonce, correlation value, init and final indicators, additional
 * authenticated data and the authentication tag. Every setter appends and none replaces an earlier
 * child, so calling one twice yields two children with the same tag.
 */
package cn.lanriza.api.kmip.message;

import cn.lanriza.api.kmip.enumeration.Tag;
import cn.lanriza.api.kmip.item.BooleanItem;
import cn.lanriza.api.kmip.item.ByteStringItem;
import cn.lanriza.api.kmip.item.TextStringItem;
import cn.lanriza.api.kmip.object.CryptographicParameters;

public class RequestPayloadDecrypt extends RequestPayload {
    /**
     * create returns null for a null identifier, and add then throws NullPointerException.
     */
    public RequestPayloadDecrypt setUniqueIdentifier(String uniqueIdentifier) {
        return (RequestPayloadDecrypt) add(TextStringItem.create(Tag.Unique_Identifier, uniqueIdentifier));
    }

    /**
     * The parameters are encoded as they stand at this call; later changes do not reach this
     * payload's bytes.
     */
    public RequestPayloadDecrypt set(CryptographicParameters parameters) {
        return (RequestPayloadDecrypt) add(parameters);
    }

    public RequestPayloadDecrypt setData(byte[] data) {
        return (RequestPayloadDecrypt) this.add(ByteStringItem.create(Tag.Data, data));
    }

    public RequestPayloadDecrypt setIVCounterNonce(byte[] ivCounterNonce) {
        return (RequestPayloadDecrypt) this.add(ByteStringItem.create(Tag.IV_Counter_Nonce, ivCounterNonce));
    }

    public RequestPayloadDecrypt setCorrelationValue(byte[] correlationValue) {
        return (RequestPayloadDecrypt) this.add(ByteStringItem.create(Tag.Correlation_Value, correlationValue));
    }

    public RequestPayloadDecrypt setInitIndicator(boolean indicator) {
        return (RequestPayloadDecrypt) this.add(BooleanItem.create(Tag.Init_Indicator, indicator));
    }

    public RequestPayloadDecrypt setFinalIndicator(boolean indicator) {
        return (RequestPayloadDecrypt) this.add(BooleanItem.create(Tag.Final_Indicator, indicator));
    }

    public RequestPayloadDecrypt setAAD(byte[] aad) {
        return (RequestPayloadDecrypt) this.add(ByteStringItem.create(Tag.Authenticated_Encryption_Additional_Data, aad));
    }

    public RequestPayloadDecrypt setAuthenticatedEncryptionTag(byte[] mac) {
        return (RequestPayloadDecrypt) add(ByteStringItem.create(Tag.Authenticated_Encryption_Tag, mac));
    }

}
