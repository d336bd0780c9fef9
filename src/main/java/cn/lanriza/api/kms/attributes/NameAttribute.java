/*
 * Name attribute under Tag.Name whose value is a Name object; self() returns this.
 */
package cn.lanriza.api.kms.attributes;

import cn.lanriza.api.kms.core.enumeration.Tag;
import cn.lanriza.api.kms.objects.base.Attribute;

public class NameAttribute extends Attribute<NameAttribute, Name> {
    public NameAttribute(Name attributeValue) {
        super(Tag.Name, attributeValue);
    }

    @Override
    public NameAttribute self() {
        return this;
    }
}
