/*
 * Read-only view of an export response payload. of validates the parsed Response_Payload structure
 * and copies its children into a new instance. objectType and getUniqueIdentifier read plain
 * values. Four getters wrap the symmetric key, public key, private key or secret data child
 * through the matching managed-object factory.
 */
package cn.lanriza.api.kmip.message;

import cn.lanriza.api.Args;
import cn.lanriza.api.kmip.enumeration.ObjectType;
import cn.lanriza.api.kmip.enumeration.Tag;
import cn.lanriza.api.kmip.item.Item;
import cn.lanriza.api.kmip.item.StructureItem;
import cn.lanriza.api.kmip.object.managed.PrivateKey;
import cn.lanriza.api.kmip.object.managed.PublicKey;
import cn.lanriza.api.kmip.object.managed.SecretData;
import cn.lanriza.api.kmip.object.managed.SymmetricKey;

public class ResponsePayloadExport extends ResponsePayload {

    public static ResponsePayloadExport of(Item item) {
        Args.notNull(item, "structure");
        Args.check(item.isStructure(), "Expected a structure item");
        final StructureItem structure = (StructureItem) item;
        Args.check(structure.getTag() == Tag.Response_Payload, "Expected tag " + Tag.Response_Payload + ", but tag " + structure.getTag());
        return (ResponsePayloadExport) new ResponsePayloadExport().addAll(structure.getValue());
    }

    /**
     * Casts the enumeration of the Object_Type child to ObjectType, so a value of another enum
     * type raises ClassCastException.
     */
    public ObjectType objectType() {
        return (ObjectType) get(Tag.Object_Type).asEnumeration();
    }

    public String getUniqueIdentifier() {
        return get(Tag.Unique_Identifier).asTextString();
    }

    /**
     * Each object getter looks up only its own tag and hands that item to the class's of factory;
     * nothing here compares the request with objectType().
     */
    public SymmetricKey getSymmetricKey() {
        return SymmetricKey.of(get(Tag.Symmetric_Key));
    }

    public PublicKey getPublicKey() {
        return PublicKey.of(get(Tag.Public_Key));
    }

    public PrivateKey getPrivateKey() {
        return PrivateKey.of(get(Tag.Private_Key));
    }

    public SecretData getSecretData() {
        return SecretData.of(get(Tag.Secret_Data));
    }
}
