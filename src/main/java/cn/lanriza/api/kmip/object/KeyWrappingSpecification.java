package cn.lanriza.api.kmip.object;

import cn.lanriza.api.Args;
import cn.lanriza.api.kmip.enumeration.Tag;
import cn.lanriza.api.kmip.enumeration.WrappingMethod;
import cn.lanriza.api.kmip.item.EnumerationItem;
import cn.lanriza.api.kmip.item.Item;
import cn.lanriza.api.kmip.item.StructureItem;

public class KeyWrappingSpecification extends StructureItem {

    public KeyWrappingSpecification() {
        super(Tag.Key_Wrapping_Specification);
    }

    public static KeyWrappingSpecification of(Item structure) {
        Args.notNull(structure, "structure");
        Args.check(structure.isStructure(), "Expected a structure item");
        StructureItem in = (StructureItem) structure;
        Args.check(in.getTag() == Tag.Key_Wrapping_Specification,
                "Expected tag " + Tag.Key_Wrapping_Specification + ", but tag " + in.getTag());
        return (KeyWrappingSpecification) new KeyWrappingSpecification().addAll(in.getValue());
    }

    public KeyWrappingSpecification set(WrappingMethod value) {
        add(EnumerationItem.create(Tag.Wrapping_Method, value));
        return this;
    }

    public KeyWrappingSpecification set(EncryptionKeyInformation value) {
        add(value);
        return this;
    }
}
