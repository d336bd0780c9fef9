/*
 * Read-only view of an encryption response payload, built by of from a validated Response_Payload
 * structure. Each getter looks up one child by tag and converts it: the identifier to text, and
 * the data, IV/counter/nonce, correlation value and authenticated-encryption tag to byte arrays.
 */
package cn.lanriza.api.kmip.message;

import cn.lanriza.api.Args;
import cn.lanriza.api.kmip.enumeration.Tag;
import cn.lanriza.api.kmip.item.Item;
import cn.lanriza.api.kmip.item.StructureItem;

public class ResponsePayloadEncrypt extends ResponsePayload {

    public ResponsePayloadEncrypt() {
    }

    public static ResponsePayloadEncrypt of(Item item) {
        Args.notNull(item, "structure");
        Args.check(item.isStructure(), "Expected a structure item");
        final StructureItem structure = (StructureItem) item;
        Args.check(structure.getTag() == Tag.Response_Payload, "Expected tag " + Tag.Response_Payload + ", but tag " + structure.getTag());
        return (ResponsePayloadEncrypt) new ResponsePayloadEncrypt().addAll(structure.getValue());
    }

    public String getUniqueIdentifier() {
        return get(Tag.Unique_Identifier).asTextString();
    }

    public byte[] getData() {
        return get(Tag.Data).asByteString();
    }

    public byte[] getIVCounterNonce() {
        return get(Tag.IV_Counter_Nonce).asByteString();
    }

    public byte[] getCorrelationValue() {
        return get(Tag.Correlation_Value).asByteString();
    }

    /**
     * Reads the Authenticated_Encryption_Tag child the same way as the other byte getters; nothing
     * here checks it against the IV or the data length.
     */
    public byte[] getAuthenticatedEncryptionTag() {
        return get(Tag.Authenticated_Encryption_Tag).asByteString();
    }
}
