/*
 * Names random number generator instantiation modes (unspecified, shared and non-shared) with
 * codes 1 to 3; only the display string carries the hyphen in "Non-Shared".
 */
package cn.lanriza.api.kms.core.enumeration;

import cn.lanriza.api.kms.core.Enumeration;

public enum RNGMode implements Enumeration {

    Unspecified("Unspecified", 0x00000001),
    Shared_Instantiation("Shared Instantiation", 0x00000002),
    Non_Shared_Instantiation("Non-Shared Instantiation", 0x00000003),
    ;
    final String name;
    final int value;

    RNGMode(String name, int value) {
        this.name = name;
        this.value = value;
    }
}
