package cn.lanriza.api.kmip.message;

import cn.lanriza.api.Args;
import cn.lanriza.api.kmip.enumeration.Tag;
import cn.lanriza.api.kmip.item.Item;
import cn.lanriza.api.kmip.item.StructureItem;

/**
 * The Response Payload structure for a Sign operation.
 */
public class ResponsePayloadSign extends ResponsePayload {

    /**
     * Construct the ResponsePayload from the specified structure {@link #getValue() value}.
     *
     * @param structure the specified structure.
     * @return the ResponsePayload.
     */
    public static ResponsePayloadSign of(Item structure) {
        Args.notNull(structure, "structure");
        // Guards the cast on the next line, so keep the two in order.
        Args.check(structure.isStructure(), "Expected a structure item");
        StructureItem s = (StructureItem) structure;
        // Only a Response_Payload structure is accepted, and its children are copied in.
        Args.check(s.getTag() == Tag.Response_Payload, "Expected tag " + Tag.Response_Payload + ", but tag " + s.getTag());
        // The cast relies on addAll returning this instance.
        return (ResponsePayloadSign) new ResponsePayloadSign().addAll(s.getValue());
    }

    /**
     * Get the unique identifier.
     *
     * @return the unique identifier.
     */
    public String getUniqueIdentifier() {
        return get(Tag.Unique_Identifier).asTextString();
    }

    /**
     * Get the signature data.
     *
     * @return the signature data.
     */
    public byte[] getSignatureData() {
        // Signature and correlation value are separate tags; both are read as byte strings.
        return get(Tag.Signature_Data).asByteString();
    }

    /**
     * Get the correlation value.
     *
     * @return the correlation value.
     */
    public byte[] getCorrelationValue() {
        return get(Tag.Correlation_Value).asByteString();
    }
}
