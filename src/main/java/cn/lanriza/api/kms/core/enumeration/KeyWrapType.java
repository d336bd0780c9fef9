/*
 * Holds the two key wrap types, not wrapped (1) and as registered (2), each with a display string.
 */
package cn.lanriza.api.kms.core.enumeration;

import cn.lanriza.api.kms.core.Enumeration;

public enum KeyWrapType implements Enumeration {

    Not_Wrapped("Not Wrapped", 0x00000001),
    As_Registered("As Registered", 0x00000002),
    ;
    final String name;
    final int value;

    KeyWrapType(String name, int value) {
        this.name = name;
        this.value = value;
    }
}
