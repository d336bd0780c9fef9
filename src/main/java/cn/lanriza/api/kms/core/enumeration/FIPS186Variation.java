/*
 * Lists FIPS 186 variations as a display string plus a code from 1 to 7; after Unspecified, the
 * entries come in Original and Change Notice pairs for GP x, x and k.
 */
package cn.lanriza.api.kms.core.enumeration;

import cn.lanriza.api.kms.core.Enumeration;

public enum FIPS186Variation implements Enumeration {

    Unspecified("Unspecified", 0x00000001),
    GP_x_Original("GP x-Original", 0x00000002),
    GP_x_Change_Notice("GP x-Change Notice", 0x00000003),
    x_Original("x-Original", 0x00000004),
    x_Change_Notice("x-Change Notice", 0x00000005),
    k_Original("k-Original", 0x00000006),
    k_Change_Notice("k-Change Notice", 0x00000007),
    ;
    final String name;
    final int value;

    FIPS186Variation(String name, int value) {
        this.name = name;
        this.value = value;
    }
}
