/*
 * Represents a symmetric key as a Symmetric_Key structure that holds a key block. of() rebuilds
 * one from a decoded item after checking its kind and tag, and create() builds one from raw key
 * bytes for a given algorithm.
 */
package cn.lanriza.api.kmip.object.managed;

import cn.lanriza.api.Args;
import cn.lanriza.api.kmip.enumeration.CryptographicAlgorithm;
import cn.lanriza.api.kmip.enumeration.KeyFormatType;
import cn.lanriza.api.kmip.enumeration.Tag;
import cn.lanriza.api.kmip.item.Item;
import cn.lanriza.api.kmip.item.StructureItem;
import cn.lanriza.api.kmip.object.KeyBlock;
import cn.lanriza.api.kmip.object.KeyValue;
import cn.lanriza.api.kmip.object.material.SymmetricKeyMaterial;

public class SymmetricKey extends ManagedObject {
    public SymmetricKey() {
        super(Tag.Symmetric_Key);
    }

    public static SymmetricKey of(Item structure) {
        Args.notNull(structure, "structure");
        Args.check(structure.isStructure(), "Expected a structure item");
        StructureItem s = (StructureItem) structure;
        Args.check(s.getTag() == Tag.Symmetric_Key, "Expected tag " + Tag.Symmetric_Key + ", but tag " + s.getTag());
        return (SymmetricKey) new SymmetricKey().addAll(s.getValue());
    }

    public SymmetricKey set(KeyBlock keyBlock) {
        add(keyBlock);
        return this;
    }

    public KeyBlock getKeyBlock() {
        return KeyBlock.of(get(Tag.Key_Block));
    }

    /**
     * Cryptographic length is in bits and is taken from the byte count: a 16-byte key gives 16 * 8
     * = 128. The block uses the Transparent_Symmetric_Key format with the bytes as key material,
     * and a null key throws NullPointerException at key.length.
     */
    public static SymmetricKey create(CryptographicAlgorithm cryptographicAlgorithm, byte[] key) {
        return new SymmetricKey().set(new KeyBlock().set(KeyFormatType.Transparent_Symmetric_Key).set(cryptographicAlgorithm)
                .setCryptographicLength(key.length * 8).setKeyValue(new KeyValue().setKeyMaterial(new SymmetricKeyMaterial().setKey(key))));
    }

}
