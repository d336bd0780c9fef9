/*
 * Says how a key value location is expressed, as uninterpreted text (code 1) or as a URI (code 2).
 */
package cn.lanriza.api.kms.core.enumeration;

import cn.lanriza.api.kms.core.Enumeration;

public enum KeyValueLocationType implements Enumeration {

    Uninterpreted_Text_String("Uninterpreted Text String", 0x00000001),
    URI("URI", 0x00000002),
    ;
    final String name;
    final int value;

    KeyValueLocationType(String name, int value) {
        this.name = name;
        this.value = value;
    }
}
