/*
 * Lists padding methods with display strings and codes from 1 to 0x0A in declaration order; None
 * is code 1, so no padding is still an explicit non-zero value.
 */
package cn.lanriza.api.kms.core.enumeration;

import cn.lanriza.api.kms.core.Enumeration;

public enum PaddingMethod implements Enumeration {

    None("None", 0x00000001),
    OAEP("OAEP", 0x00000002),
    PKCS5("PKCS5", 0x00000003),
    SSL3("SSL3", 0x00000004),
    Zeros("Zeros", 0x00000005),
    ANSI_X9_23("ANSI X9.23", 0x00000006),
    ISO_10126("ISO 10126", 0x00000007),
    PKCS1_v1_5("PKCS1 v1.5", 0x00000008),
    X9_31("X9.31", 0x00000009),
    PSS("PSS", 0x0000000A),
    ;
    final String name;
    final int value;

    PaddingMethod(String name, int value) {
        this.name = name;
        this.value = value;
    }
}
