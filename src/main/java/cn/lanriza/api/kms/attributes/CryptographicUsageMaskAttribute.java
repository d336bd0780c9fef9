/*
 * Cryptographic_Usage_Mask attribute whose value is a list of CryptographicUsageMask members. Its
 * tag is also a key in EnumerationTagMapper's mask table. self() returns this for the base class's
 * self type.
 */
package cn.lanriza.api.kms.attributes;

import cn.lanriza.api.kms.core.enumeration.Tag;
import cn.lanriza.api.kms.core.mask.CryptographicUsageMask;
import cn.lanriza.api.kms.objects.base.Attribute;

import java.util.List;

public class CryptographicUsageMaskAttribute extends Attribute<CryptographicUsageMaskAttribute, List<CryptographicUsageMask>> {

    public CryptographicUsageMaskAttribute(List<CryptographicUsageMask> attributeValue) {
        super(Tag.Cryptographic_Usage_Mask, attributeValue);
    }

    @Override
    public CryptographicUsageMaskAttribute self() {
        return this;
    }
}
