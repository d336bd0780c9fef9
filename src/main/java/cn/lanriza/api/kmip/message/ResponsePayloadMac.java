/*
 * Read-only view of a MAC response payload. of validates a Response_Payload structure and copies
 * its children into a new instance. The getters return the identifier as text, and the MAC_Data
 * and Correlation_Value children as byte arrays.
 */
package cn.lanriza.api.kmip.message;

import cn.lanriza.api.Args;
import cn.lanriza.api.kmip.enumeration.Tag;
import cn.lanriza.api.kmip.item.Item;
import cn.lanriza.api.kmip.item.StructureItem;

public class ResponsePayloadMac extends ResponsePayload {

    public static ResponsePayloadMac of(Item item) {
        Args.notNull(item, "structure");
        Args.check(item.isStructure(), "Expected a structure item");
        final StructureItem structure = (StructureItem) item;
        Args.check(structure.getTag() == Tag.Response_Payload, "Expected tag " + Tag.Response_Payload + ", but tag " + structure.getTag());
        return (ResponsePayloadMac) new ResponsePayloadMac().addAll(structure.getValue());
    }

    public String getUniqueIdentifier() {
        return get(Tag.Unique_Identifier).asTextString();
    }

    public byte[] getMac() {
        // Returns the bytes of the MAC_Data child exactly as asByteString gives them.
        return get(Tag.MAC_Data).asByteString();
    }

    public byte[] getCorrelationValue() {
        return get(Tag.Correlation_Value).asByteString();
    }

}
