/*
 * Names validation authorities (unspecified, NIST CMVP or Common Criteria), each with a display
 * string and a code from 1 to 3.
 */
package cn.lanriza.api.kms.core.enumeration;

import cn.lanriza.api.kms.core.Enumeration;

public enum ValidationAuthorityType implements Enumeration {

    Unspecified("Unspecified", 0x00000001),
    NIST_CMVP("NIST CMVP", 0x00000002),
    Common_Criteria("Common Criteria", 0x00000003),
    ;
    final String name;
    final int value;

    ValidationAuthorityType(String name, int value) {
        this.name = name;
        this.value = value;
    }
}
