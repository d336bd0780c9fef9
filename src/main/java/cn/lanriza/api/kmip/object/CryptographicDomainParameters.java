package cn.lanriza.api.kmip.object;

import cn.lanriza.api.Args;
import cn.lanriza.api.kmip.enumeration.RecommendedCurve;
import cn.lanriza.api.kmip.enumeration.Tag;
import cn.lanriza.api.kmip.item.EnumerationItem;
import cn.lanriza.api.kmip.item.Item;
import cn.lanriza.api.kmip.item.StructureItem;

public class CryptographicDomainParameters extends StructureItem {

    public CryptographicDomainParameters() {
        super(Tag.Cryptographic_Domain_Parameters);
    }

    public static CryptographicDomainParameters of(Item structure) {
        Args.notNull(structure, "structure");
        Args.check(structure.isStructure(), "Expected a structure item");
        StructureItem in = (StructureItem) structure;
        Args.check(in.getTag() == Tag.Cryptographic_Domain_Parameters,
                "Expected tag " + Tag.Cryptographic_Domain_Parameters + ", but tag " + in.getTag());
        return (CryptographicDomainParameters) new CryptographicDomainParameters().addAll(in.getValue());
    }

    public CryptographicDomainParameters set(RecommendedCurve value) {
        add(EnumerationItem.create(Tag.Recommended_Curve, value));
        return this;
    }
}
