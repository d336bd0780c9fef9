package cn.lanriza.api.kmip.object;

import cn.lanriza.api.Args;
import cn.lanriza.api.kmip.enumeration.Tag;
import cn.lanriza.api.kmip.item.ByteStringItem;
import cn.lanriza.api.kmip.item.Item;
import cn.lanriza.api.kmip.item.StructureItem;

public class DerivationParameters extends StructureItem {

    public DerivationParameters() {
        super(Tag.Derivation_Parameters);
    }

    public static DerivationParameters of(Item structure) {
        Args.notNull(structure, "structure");
        Args.check(structure.isStructure(), "Expected a structure item");
        StructureItem in = (StructureItem) structure;
        Args.check(in.getTag() == Tag.Derivation_Parameters,
                "Expected tag " + Tag.Derivation_Parameters + ", but tag " + in.getTag());
        return (DerivationParameters) new DerivationParameters().addAll(in.getValue());
    }

    public DerivationParameters setCryptographicParameters(CryptographicParameters value) {
        add(value);
        return this;
    }

    public DerivationParameters setInitializationVector(byte[] value) {
        add(ByteStringItem.create(Tag.Initialization_Vector, value));
        return this;
    }

    public DerivationParameters setDerivationData(byte[] value) {
        add(ByteStringItem.create(Tag.Derivation_Data, value));
        return this;
    }
}
