package cn.lanriza.api.kmip.message;

import cn.lanriza.api.Args;
import cn.lanriza.api.kmip.enumeration.Tag;
import cn.lanriza.api.kmip.enumeration.ValidityIndicator;
import cn.lanriza.api.kmip.item.Item;
import cn.lanriza.api.kmip.item.StructureItem;

/**
 * The Response Payload structure for a MAC Verify operation.
 */
public class ResponsePayloadMacVerify extends ResponsePayload {

    /**
     * Construct the ResponsePayload from the specified structure {@link #getValue() value}.
     *
     * @param structure the specified structure.
     * @return the ResponsePayload.
     */
    public static ResponsePayloadMacVerify of(Item structure) {
        Args.notNull(structure, "structure");
        // The cast on the next line holds only after this check passes, so keep the two in this
        // order.
        Args.check(structure.isStructure(), "Expected a structure item");
        StructureItem s = (StructureItem) structure;
        // Only a Response_Payload structure is accepted. Its children, not the wrapper, become
        // this payload's items.
        Args.check(s.getTag() == Tag.Response_Payload, "Expected tag " + Tag.Response_Payload + ", but tag " + s.getTag());
        // The cast relies on addAll returning this same instance.
        return (ResponsePayloadMacVerify) new ResponsePayloadMacVerify().addAll(s.getValue());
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
     * Get the correlation value.
     *
     * @return the correlation value.
     */
    public byte[] getCorrelationValue() {
        return get(Tag.Correlation_Value).asByteString();
    }
}
