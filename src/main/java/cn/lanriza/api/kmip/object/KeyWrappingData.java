package cn.lanriza.api.kmip.object;

import cn.lanriza.api.Args;
import cn.lanriza.api.kmip.enumeration.Tag;
import cn.lanriza.api.kmip.enumeration.WrappingMethod;
import cn.lanriza.api.kmip.item.EnumerationItem;
import cn.lanriza.api.kmip.item.Item;
import cn.lanriza.api.kmip.item.StructureItem;

public class KeyWrappingData extends StructureItem {

    public KeyWrappingData() {
        super(Tag.Key_Wrapping_Data);
    }

    public static KeyWrappingData of(Item structure) {
        Args.notNull(structure, "structure");
        Args.check(structure.isStructure(), "Expected a structure item");
        StructureItem in = (StructureItem) structure;
        Args.check(in.getTag() == Tag.Key_Wrapping_Data,
                "Expected tag " + Tag.Key_Wrapping_Data + ", but tag " + in.getTag());
        return (KeyWrappingData) new KeyWrappingData().addAll(in.getValue());
    }

    public KeyWrappingData set(WrappingMethod value) {
        add(EnumerationItem.create(Tag.Wrapping_Method, value));
        return this;
    }

    public KeyWrappingData set(EncryptionKeyInformation value) {
        add(value);
        return this;
    }
}
