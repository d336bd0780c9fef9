/*
 * Unique_Identifier attribute carrying a String; self() returns this, the type named as
 * Attribute's first type argument.
 */
package cn.lanriza.api.kms.attributes;

import cn.lanriza.api.kms.core.enumeration.Tag;
import cn.lanriza.api.kms.objects.base.Attribute;

public class UniqueIdentifierAttribute extends Attribute<UniqueIdentifierAttribute, String> {
    public UniqueIdentifierAttribute(String value) {
        super(Tag.Unique_Identifier, value);
    }

    @Override
    public UniqueIdentifierAttribute self() {
        return this;
    }
}
