/*
 * Read-only view of a locate response payload, which may hold several Unique_Identifier children.
 * of validates and copies a Response_Payload structure. getUniqueIdentifiers gathers all the
 * identifiers while getUniqueIdentifier reads one. The remaining getters read the object type or
 * wrap a key or secret-data child.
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

import java.util.ArrayList;
import java.util.List;

public class ResponsePayloadLocate extends ResponsePayload {

    public static ResponsePayloadLocate of(Item item) {
        Args.notNull(item, "structure");
        Args.check(item.isStructure(), "Expected a structure item");
        final StructureItem structure = (StructureItem) item;
        Args.check(structure.getTag() == Tag.Response_Payload, "Expected tag " + Tag.Response_Payload + ", but tag " + structure.getTag());
        return (ResponsePayloadLocate) new ResponsePayloadLocate().addAll(structure.getValue());
    }

    public ObjectType objectType() {
        // Casts the enumeration to ObjectType; an enumeration of another type here raises
        // ClassCastException.
        return (ObjectType) get(Tag.Object_Type).asEnumeration();
    }

    /**
     * Reads the first Unique_Identifier item; getUniqueIdentifiers gives every match.
     */
    public String getUniqueIdentifier() {
        return get(Tag.Unique_Identifier).asTextString();
    }

    /**
     * Converts each item that getAll returns for the Unique_Identifier tag into text, in that
     * order, and puts them in a new list. With three identifiers, for example, the list has three
     * entries.
     */
    public List<String> getUniqueIdentifiers() {
        final List<String> uniqueIdentifiers = new ArrayList<String>();
        for (Item item : getAll(Tag.Unique_Identifier, Item.class)) {
            uniqueIdentifiers.add(item.asTextString());
        }
        return uniqueIdentifiers;
    }

    public SymmetricKey getSymmetricKey() {
        // Each object getter looks up only its own tag and defers to that class's of factory.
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
