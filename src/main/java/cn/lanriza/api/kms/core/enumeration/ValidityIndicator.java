/*
 * Reports validity as Valid (1), Invalid (2) or Unknown (3), with each constant carrying a display
 * string.
 */
package cn.lanriza.api.kms.core.enumeration;

import cn.lanriza.api.kms.core.Enumeration;

public enum ValidityIndicator implements Enumeration {

    Valid("Valid", 0x00000001),
    Invalid("Invalid", 0x00000002),
    Unknown("Unknown", 0x00000003),
    ;
    final String name;
    final int value;

    ValidityIndicator(String name, int value) {
        this.name = name;
        this.value = value;
    }
}
