/*
 * Enumerates DRBG algorithm choices as a display string plus an integer code, numbered 1 to 5 in
 * declaration order, with Unspecified as code 1.
 */
package cn.lanriza.api.kms.core.enumeration;

import cn.lanriza.api.kms.core.Enumeration;

public enum DRBGAlgorithm implements Enumeration {

    Unspecified("Unspecified", 0x00000001),
    Dual_EC("Dual-EC", 0x00000002),
    Hash("Hash", 0x00000003),
    HMAC("HMAC", 0x00000004),
    CTR("CTR", 0x00000005),
    ;
    final String name;
    final int value;

    DRBGAlgorithm(String name, int value) {
        this.name = name;
        this.value = value;
    }
}
