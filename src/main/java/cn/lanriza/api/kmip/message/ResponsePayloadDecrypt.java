/*
 * Read-only view of a decryption result held in a Response_Payload structure. of validates the
 * parsed item and copies its children into a new instance. The getters return the identifier as
 * text, and the Data and Correlation_Value children as byte arrays.
 */
package cn.lanriza.api.kmip.message;

import cn.lanriza.api.Args;
import cn.lanriza.api.kmip.enumeration.Tag;
import cn.lanriza.api.kmip.item.Item;
import cn.lanriza.api.kmip.item.StructureItem;

public class ResponsePayloadDecrypt extends ResponsePayload {

    public static ResponsePayloadDecrypt of(Item item) {
        Args.notNull(item, "structure");
        Args.check(item.isStructure(), "Expected a structure item");
        final StructureItem structure = (StructureItem) item;
        Args.check(structure.getTag() == Tag.Response_Payload, "Expected tag " + Tag.Response_Payload + ", but tag " + structure.getTag());
        return (ResponsePayloadDecrypt) new ResponsePayloadDecrypt().addAll(structure.getValue());
    }

    public ResponsePayloadDecrypt() {
    }

    public String getUniqueIdentifier() {
        return get(Tag.Unique_Identifier).asTextString();
    }

    /**
     * Returns whatever asByteString yields for the Data child; no length or content check is made
     * here.
     */
    public byte[] getData() {
        return get(Tag.Data).asByteString();
    }

    public byte[] getCorrelationValue() {
        return get(Tag.Correlation_Value).asByteString();
    }
}
