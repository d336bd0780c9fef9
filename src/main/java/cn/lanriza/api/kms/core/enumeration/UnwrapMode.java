/*
 * Gives three unwrap modes display names and codes 1 to 3; code 0 has no constant, and Unspecified
 * takes 1.
 */
package cn.lanriza.api.kms.core.enumeration;

import cn.lanriza.api.kms.core.Enumeration;

/**
 * This class defines the UnwrapMode {@link Enumeration}.
 */
public enum UnwrapMode implements Enumeration {

    Unspecified("Unspecified", 0x00000001),
    Processed("Processed", 0x00000002),
    Not_Processed("Not Processed", 0x00000003),
    ;

    final String name;
    final int value;

    UnwrapMode(String name, int value) {
        this.name = name;
        this.value = value;
    }

}
