/*
 * Measures usage limits in bytes (code 1) or objects (code 2); inside this enum body, Byte and
 * Object in names like Byte.MAX_VALUE mean these constants, not the java.lang classes.
 */
package cn.lanriza.api.kms.core.enumeration;

import cn.lanriza.api.kms.core.Enumeration;

public enum UsageLimitsUnit implements Enumeration {

    Byte("Byte", 0x00000001),
    Object("Object", 0x00000002),
    ;
    final String name;
    final int value;

    UsageLimitsUnit(String name, int value) {
        this.name = name;
        this.value = value;
    }
}
