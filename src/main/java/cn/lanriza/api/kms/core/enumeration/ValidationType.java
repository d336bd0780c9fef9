/*
 * Says what form validated code takes, hardware, software, firmware or hybrid with codes 2 to 5,
 * and uses code 1 for Unspecified.
 */
package cn.lanriza.api.kms.core.enumeration;

import cn.lanriza.api.kms.core.Enumeration;

public enum ValidationType implements Enumeration {

    Unspecified("Unspecified", 0x00000001),
    Hardware("Hardware", 0x00000002),
    Software("Software", 0x00000003),
    Firmware("Firmware", 0x00000004),
    Hybrid("Hybrid", 0x00000005),
    ;
    final String name;
    final int value;

    ValidationType(String name, int value) {
        this.name = name;
        this.value = value;
    }
}
