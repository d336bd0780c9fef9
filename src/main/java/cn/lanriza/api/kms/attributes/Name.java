/*
 * Immutable pair of a name value and a name type. The @TTLV annotations tie the class to Tag.Name
 * and each field to its own tag, and both fields are set only in the constructor.
 */
package cn.lanriza.api.kms.attributes;

import cn.lanriza.api.kms.core.TTLV;
import cn.lanriza.api.kms.core.enumeration.NameType;
import cn.lanriza.api.kms.core.enumeration.Tag;

@TTLV(tag = Tag.Name)
public class Name {
    @TTLV(tag = Tag.Name_Value)
    private final String nameValue;
    @TTLV(tag = Tag.Name_Type)
    private final NameType nameType;

    public Name(String nameValue, NameType nameType) {
        this.nameValue = nameValue;
        this.nameType = nameType;
    }

    public String getNameValue() {
        return nameValue;
    }

    public NameType getNameType() {
        return nameType;
    }
}
