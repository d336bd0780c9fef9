/*
 * Enumerates split-key methods, each constant pairing a display name with a fixed integer code.
 */
package cn.lanriza.api.kms.core.enumeration;

import cn.lanriza.api.kms.core.Enumeration;

public enum SplitKeyMethod implements Enumeration {

    XOR("XOR", 0x00000001),
    Polynomial_Sharing_GF_16("Polynomial Sharing GF (2^16)", 0x00000002),
    Polynomial_Sharing_Prime_Field("Polynomial Sharing Prime Field", 0x00000003),
    /**
     * GF (2^8) takes code 4, after the prime-field method at 3, so codes do not follow field size
     * order.
     */
    Polynomial_Sharing_GF_8("Polynomial Sharing GF (2^8)", 0x00000004),


    ;
    final String name;
    final int value;

    SplitKeyMethod(String name, int value) {
        this.name = name;
        this.value = value;
    }

}
