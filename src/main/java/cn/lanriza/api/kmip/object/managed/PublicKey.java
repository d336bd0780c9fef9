/*
 * Represents a public key as a Public_Key structure that holds a key block. The object is either
 * rebuilt from a decoded item by of() or built for an SM2 key by createWithSM2PublicKey, and
 * getKeyBlock wraps the Key_Block child through KeyBlock.of.
 */
package cn.lanriza.api.kmip.object.managed;

import cn.lanriza.api.Args;
import cn.lanriza.api.kmip.enumeration.CryptographicAlgorithm;
import cn.lanriza.api.kmip.enumeration.KeyFormatType;
import cn.lanriza.api.kmip.enumeration.RecommendedCurve;
import cn.lanriza.api.kmip.enumeration.Tag;
import cn.lanriza.api.kmip.item.Item;
import cn.lanriza.api.kmip.item.StructureItem;
import cn.lanriza.api.kmip.object.KeyBlock;
import cn.lanriza.api.kmip.object.KeyValue;
import cn.lanriza.api.kmip.object.material.SM2PublicKeyMaterial;

public class PublicKey extends ManagedObject {
    public PublicKey() {
        super(Tag.Public_Key);
    }

    /**
     * Checks for null, then the structure kind, then the tag, in that order. The structure check
     * has to come before the cast to StructureItem.
     */
    public static PublicKey of(Item structure) {
        Args.notNull(structure, "structure");
        Args.check(structure.isStructure(), "Expected a structure item");
        StructureItem s = (StructureItem) structure;
        Args.check(s.getTag() == Tag.Public_Key, "Expected tag " + Tag.Public_Key + ", but tag " + s.getTag());
        return (PublicKey) new PublicKey().addAll(s.getValue());
    }

    /**
     * Nests key material inside a key value inside a key block. The material carries curve SM2_GM
     * and the point bytes as Q, and the block records the Transparent_EC_Public_Key format and the
     * algorithm SM2_GM.
     */
    public static PublicKey createWithSM2PublicKey(byte[] publicKey) {
        return new PublicKey().set(
                new KeyBlock().set(KeyFormatType.Transparent_EC_Public_Key)
                        .setKeyValue(new KeyValue().setKeyMaterial(new SM2PublicKeyMaterial().set(RecommendedCurve.SM2_GM).setQ(publicKey)))
                        .set(CryptographicAlgorithm.SM2_GM));
    }

    public PublicKey set(KeyBlock keyBlock) {
        add(keyBlock);
        return this;
    }

    public KeyBlock getKeyBlock() {
        return KeyBlock.of(get(Tag.Key_Block));
    }
}
