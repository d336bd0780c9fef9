/*
 * Read-only view of a get response payload. of validates a parsed Response_Payload structure and
 * copies its children into a new instance. objectType and getUniqueIdentifier read plain values.
 * The remaining getters wrap the symmetric key, public key, private key, secret data or opaque
 * object child through the matching of factory.
 */
package cn.lanriza.api.kmip.message;

import cn.lanriza.api.Args;
import cn.lanriza.api.kmip.enumeration.ObjectType;
import cn.lanriza.api.kmip.enumeration.Tag;
import cn.lanriza.api.kmip.item.Item;
import cn.lanriza.api.kmip.item.StructureItem;
import cn.lanriza.api.kmip.object.OpaqueObject;
import cn.lanriza.api.kmip.object.managed.PrivateKey;
import cn.lanriza.api.kmip.object.managed.PublicKey;
import cn.lanriza.api.kmip.object.managed.SecretData;
import cn.lanriza.api.kmip.object.managed.SymmetricKey;

public class ResponsePayloadGet extends ResponsePayload {

    public static ResponsePayloadGet of(Item item) {
        Args.notNull(item, "structure");
        Args.check(item.isStructure(), "Expected a structure item");
        final StructureItem structure = (StructureItem) item;
        Args.check(structure.getTag() == Tag.Response_Payload, "Expected tag " + Tag.Response_Payload + ", but tag " + structure.getTag());
        return (ResponsePayloadGet) new ResponsePayloadGet().addAll(structure.getValue());
    }

    public ObjectType objectType() {
        // The result of asEnumeration is cast to ObjectType; an enumeration of another type under
        // Object_Type raises ClassCastException.
        return (ObjectType) get(Tag.Object_Type).asEnumeration();
    }

    public String getUniqueIdentifier() {
        return get(Tag.Unique_Identifier).asTextString();
    }

    public SymmetricKey getSymmetricKey() {
        // Looks up only the Symmetric_Key tag; this getter and its siblings do not consult
        // objectType() before reading.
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

    public OpaqueObject getOpaqueData() {
        // Wraps the Opaque_Object child through OpaqueObject.of, the same way the key getters wrap
        // their children.
        return OpaqueObject.of(get(Tag.Opaque_Object));
    }

}
