/*
 * Cryptographic_Length attribute holding an Integer; self() returns this, the class named as
 * Attribute's first type argument.
 */
package cn.lanriza.api.kms.attributes;

import cn.lanriza.api.kms.core.enumeration.Tag;
import cn.lanriza.api.kms.objects.base.Attribute;

public class CryptographicLengthAttribute extends Attribute<CryptographicLengthAttribute, Integer> {
    public CryptographicLengthAttribute(Integer attributeValue) {
        super(Tag.Cryptographic_Length, attributeValue);
    }

    @Override
    public CryptographicLengthAttribute self() {
        return this;
    }
}
