package cn.lanriza.api.kmip.message;

import cn.lanriza.api.Args;
import cn.lanriza.api.kmip.enumeration.Tag;
import cn.lanriza.api.kmip.enumeration.ValidityIndicator;
import cn.lanriza.api.kmip.item.Item;
import cn.lanriza.api.kmip.item.StructureItem;

/**
 * The Response Payload structure for a Verify operation.
 */
public class ResponsePayloadVerify extends ResponsePayload {

    /**
     * Construct the ResponsePayload from the specified structure {@link #getValue() value}.
     *
     * @param structure the specified structure.
     * @return the ResponsePayload.
     */
    public static ResponsePayloadVerify of(Item structure) {
        Args.notNull(structure, "structure");
        // Guards the cast on the next line, so keep the two in order.
        Args.check(structure.isStructure(), "Expected a structure item");
        StructureItem s = (StructureItem) structure;
        // Only a Response_Payload structure is accepted, and its children are copied in.
        Args.check(s.getTag() == Tag.Response_Payload, "Expected tag " + Tag.Response_Payload + ", but tag " + s.getTag());
        // The cast relies on addAll returning this instance.
        return (ResponsePayloadVerify) new ResponsePayloadVerify().addAll(s.getValue());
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
     * Get the validity indicator.
     *
     * @return the validity indicator.
     */
    public ValidityIndicator getValidityIndicator() {
        // The cast assumes asEnumeration yields a ValidityIndicator for this tag.
        return (ValidityIndicator) get(Tag.Validity_Indicator).asEnumeration();
    }

    /**
     * Get the data.
     *
     * @return the data.
     */
    public byte[] getData() {
        // Data and correlation value live under separate tags; both are read as byte strings.
        return get(Tag.Data).asByteString();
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
