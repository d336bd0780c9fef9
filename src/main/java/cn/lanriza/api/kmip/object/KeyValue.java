/*
 * Wraps key material in a Key Value structure. Material goes in either as raw bytes, wrapped in
 * ByteStringKeyMaterial, or as a KeyMaterial structure. of rebuilds a KeyValue from a decoded
 * generic item once it is confirmed to be a Key_Value structure. getKeyMaterial turns the Key
 * Material child back into a Material.
 */
package cn.lanriza.api.kmip.object;

import cn.lanriza.api.Args;
import cn.lanriza.api.kmip.enumeration.Tag;
import cn.lanriza.api.kmip.item.Item;
import cn.lanriza.api.kmip.item.StructureItem;
import cn.lanriza.api.kmip.object.material.ByteStringKeyMaterial;
import cn.lanriza.api.kmip.object.material.KeyMaterial;
import cn.lanriza.api.kmip.object.material.Material;

public class KeyValue extends StructureItem {

    public KeyValue() {
        super(Tag.Key_Value);
    }

    /**
     * Uses the same sequence as KeyBlock.of: checks for null, then for a structure, then the tag,
     * and only then copies the children.
     */
    public static KeyValue of(Item structure) {
        Args.notNull(structure, "structure");
        Args.check(structure.isStructure(), "Expected a structure item");
        StructureItem in = (StructureItem) structure;
        Args.check(in.getTag() == Tag.Key_Value,
                "Expected tag " + Tag.Key_Value + ", but tag " + in.getTag());
        return (KeyValue) new KeyValue().addAll(in.getValue());
    }

    public KeyValue setKeyMaterial(byte[] value) {
        add(new ByteStringKeyMaterial(value));
        return this;
    }

    public KeyValue setKeyMaterial(KeyMaterial value) {
        add(value);
        return this;
    }

    /**
     * A Byte String material comes back as ByteStringKeyMaterial, a structure as KeyMaterial, and
     * an absent one as null.
     */
    public Material getKeyMaterial() {
        // The Material test comes first, so material added through the setters is returned as the
        // same object. Only decoded generic items go on to the byte-string and structure branches.
        Item material = get(Tag.Key_Material);
        if (material instanceof Material) {
            return (Material) material;
        } else if (material.isByteString()) {
            // A decoded Byte String child is rewrapped in a new ByteStringKeyMaterial, so callers
            // receive one type for raw material.
            return new ByteStringKeyMaterial(material.asByteString());
        } else if (material.isStructure()) {
            return KeyMaterial.of(material);
        }
        return null;
    }
}
