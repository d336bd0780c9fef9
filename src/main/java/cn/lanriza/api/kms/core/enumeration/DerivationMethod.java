/*
 * Lists key derivation methods, each with a display string and a code running from 1 to 0x0A (10)
 * in declaration order.
 */
package cn.lanriza.api.kms.core.enumeration;

import cn.lanriza.api.kms.core.Enumeration;

public enum DerivationMethod implements Enumeration {

    PBKDF2("PBKDF2", 0x00000001),
    HASH("HASH", 0x00000002),
    HMAC("HMAC", 0x00000003),
    ENCRYPT("ENCRYPT", 0x00000004),
    NIST800_108_C("NIST800-108-C", 0x00000005),
    NIST800_108_F("NIST800-108-F", 0x00000006),
    NIST800_108_DPI("NIST800-108-DPI", 0x00000007),
    /**
     * The display string "Asymmetric Key" is in mixed case while the identifier ASYMMETRIC_KEY is
     * upper case, so the two differ beyond the underscore.
     */
    ASYMMETRIC_KEY("Asymmetric Key", 0x00000008),
    AWS_Signature_Version_4("AWS Signature Version 4", 0x00000009),
    HKDF("HKDF", 0x0000000A),
    ;
    final String name;
    final int value;

    DerivationMethod(String name, int value) {
        this.name = name;
        this.value = value;
    }
}
