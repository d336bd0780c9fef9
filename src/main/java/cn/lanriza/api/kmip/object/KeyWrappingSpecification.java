/*
 * Carries the same two children as KeyWrappingData, a Wrapping Method and an
 * EncryptionKeyInformation, under the Key Wrapping Specification tag. Each set overload returns
 * this for chaining.
 */
package cn.lanriza.api.kmip.object;

import cn.lanriza.api.kmip.enumeration.Tag;
import cn.lanriza.api.kmip.enumeration.WrappingMethod;
import cn.lanriza.api.kmip.item.EnumerationItem;
import cn.lanriza.api.kmip.item.StructureItem;

public class KeyWrappingSpecification extends StructureItem {

    public KeyWrappingSpecification() {
        super(Tag.Key_Wrapping_Specification);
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
