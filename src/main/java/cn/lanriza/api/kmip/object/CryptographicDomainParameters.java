/*
 * Builds a Cryptographic Domain Parameters structure. Its only setter hands a Recommended Curve
 * enumeration child to add and returns this, so calls can be chained.
 */
package cn.lanriza.api.kmip.object;

import cn.lanriza.api.kmip.enumeration.RecommendedCurve;
import cn.lanriza.api.kmip.enumeration.Tag;
import cn.lanriza.api.kmip.item.EnumerationItem;
import cn.lanriza.api.kmip.item.StructureItem;

public class CryptographicDomainParameters extends StructureItem {

    public CryptographicDomainParameters() {
        super(Tag.Cryptographic_Domain_Parameters);
    }

    /**
     * There is no null check here, unlike the enumeration setters of CryptographicParameters.
     */
    public CryptographicDomainParameters set(RecommendedCurve value) {
        add(EnumerationItem.create(Tag.Recommended_Curve, value));
        return this;
    }
}
