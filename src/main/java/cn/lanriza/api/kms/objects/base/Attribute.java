package cn.lanriza.api.kms.objects.base;

import cn.lanriza.api.kms.core.enumeration.Tag;

/**
 * An attribute: its tag and a typed value. S is the subclass, returned by self().
 */
public abstract class Attribute<S extends Attribute<S, V>, V> {
    private final Tag tag;
    private final V attributeValue;

    protected Attribute(Tag tag, V attributeValue) {
        this.tag = tag;
        this.attributeValue = attributeValue;
    }

    public abstract S self();

    public Tag getTag() {
        return tag;
    }

    public V getAttributeValue() {
        return attributeValue;
    }
}
