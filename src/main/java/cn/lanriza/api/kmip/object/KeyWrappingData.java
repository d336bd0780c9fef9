/*
 * Records how a key block was wrapped: a Wrapping Method enumeration plus the
 * EncryptionKeyInformation naming the wrapping key. Both are added as children through set
 * overloads chosen by argument type, and each returns this.
 */
package cn.lanriza.api.kmip.object;

import cn.lanriza.api.kmip.enumeration.Tag;
import cn.lanriza.api.kmip.enumeration.WrappingMethod;
import cn.lanriza.api.kmip.item.EnumerationItem;
import cn.lanriza.api.kmip.item.StructureItem;

public class KeyWrappingData extends StructureItem {

    public KeyWrappingData() {
        super(Tag.Key_Wrapping_Data);
    }

    public KeyWrappingData set(WrappingMethod value) {
        add(EnumerationItem.create(Tag.Wrapping_Method, value));
        return this;
    }

    public KeyWrappingData set(EncryptionKeyInformation value) {
        add(value);
        return this;
    }
}
