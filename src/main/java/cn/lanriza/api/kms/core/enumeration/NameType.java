/*
 * Says how a name is expressed, as uninterpreted text (code 1) or as a URI (code 2); the same
 * pairs appear in KeyValueLocationType.
 */
package cn.lanriza.api.kms.core.enumeration;

import cn.lanriza.api.kms.core.Enumeration;

public enum NameType implements Enumeration {

    Uninterpreted_Text_String("Uninterpreted Text String", 0x00000001),
    URI("URI", 0x00000002),
    ;
    final String name;
    final int value;

    NameType(String name, int value) {
        this.name = name;
        this.value = value;
    }
}
