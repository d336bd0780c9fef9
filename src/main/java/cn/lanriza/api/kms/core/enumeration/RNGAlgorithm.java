/*
 * Lists random number generator algorithms with display strings and codes from 1 to 6 in
 * declaration order; Unspecified takes code 1, so no entry uses 0.
 */
package cn.lanriza.api.kms.core.enumeration;

import cn.lanriza.api.kms.core.Enumeration;

public enum RNGAlgorithm implements Enumeration {

    Unspecified("Unspecified", 0x00000001),
    FIPS_186_2("FIPS 186-2", 0x00000002),
    DRBG("DRBG", 0x00000003),
    NRBG("NRBG", 0x00000004),
    ANSI_X9_31("ANSI X9.31", 0x00000005),
    ANSI_X9_62("ANSI X9.62", 0x00000006),
    ;
    final String name;
    final int value;

    RNGAlgorithm(String name, int value) {
        this.name = name;
        this.value = value;
    }
}
