/*
 * Holds two protection levels, High with code 1 and Low with code 2, each with a display string.
 */
package cn.lanriza.api.kms.core.enumeration;

import cn.lanriza.api.kms.core.Enumeration;

public enum ProtectionLevel implements Enumeration {

    High("High", 0x00000001),
    Low("Low", 0x00000002),
    ;
    final String name;
    final int value;

    ProtectionLevel(String name, int value) {
        this.name = name;
        this.value = value;
    }
}
