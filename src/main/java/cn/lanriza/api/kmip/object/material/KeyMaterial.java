/*
 * Builds and reads a Key_Material structure whose children are tagged items: a raw key, a private
 * value D, a Q string and a recommended curve. Each setter wraps its argument in the matching item
 * type, adds it and returns this for chaining. Each getter finds the child by the same tag and
 * converts it back. of() rebuilds an instance from an already decoded structure item.
 */
package cn.lanriza.api.kmip.object.material;

import cn.lanriza.api.Args;
import cn.lanriza.api.kmip.enumeration.RecommendedCurve;
import cn.lanriza.api.kmip.enumeration.Tag;
import cn.lanriza.api.kmip.item.BigIntegerItem;
import cn.lanriza.api.kmip.item.ByteStringItem;
import cn.lanriza.api.kmip.item.EnumerationItem;
import cn.lanriza.api.kmip.item.Item;
import cn.lanriza.api.kmip.item.StructureItem;

import java.math.BigInteger;

/**
 * 密钥材料结构体，可包含 Key、D、Q_String、Recommended_Curve 等字段
 */
public class KeyMaterial extends StructureItem implements Material {
    public KeyMaterial() {
        super(Tag.Key_Material);
    }

    /**
     * The checks run in order: null, then structure type, then tag. The cast below therefore only
     * runs on a structure tagged Key_Material, whose children are then added to a fresh
     * KeyMaterial.
     */
    public static KeyMaterial of(Item structure) {
        Args.notNull(structure, "structure");
        Args.check(structure.isStructure(), "Expected a structure item");
        StructureItem item = (StructureItem) structure;
        Args.check(item.getTag() == Tag.Key_Material, "Expected tag " + Tag.Key_Material + ", but tag " + item.getTag());
        return (KeyMaterial) new KeyMaterial().addAll(item.getValue());
    }

    public KeyMaterial setKey(byte[] key) {
        add(ByteStringItem.create(Tag.Key, key));
        return this;
    }

    public byte[] getKey() {
        return get(Tag.Key).asByteString();
    }

    public KeyMaterial setD(BigInteger d) {
        add(BigIntegerItem.create(Tag.D, d));
        return this;
    }

    public BigInteger getD() {
        return get(Tag.D).asBigInteger();
    }

    public KeyMaterial setQString(byte[] Q) {
        add(ByteStringItem.create(Tag.Q_String, Q));
        return this;
    }

    public byte[] getQString() {
        return get(Tag.Q_String).asByteString();
    }

    public KeyMaterial setRecommendedCurve(RecommendedCurve curve) {
        add(EnumerationItem.create(Tag.Recommended_Curve, curve));
        return this;
    }

    public RecommendedCurve getRecommendedCurve() {
        // The enumeration is cast to the RecommendedCurve type imported here, matching what
        // setRecommendedCurve stores.
        return (RecommendedCurve) get(Tag.Recommended_Curve).asEnumeration();
    }
}
