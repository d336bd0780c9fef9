/*
 * Lists reasons for revoking an object, each with a display string and a code from 1 to 7 in
 * declaration order.
 */
package cn.lanriza.api.kms.core.enumeration;

import cn.lanriza.api.kms.core.Enumeration;

public enum RevocationReasonCode implements Enumeration {

    Unspecified("Unspecified", 0x00000001),
    /**
     * Key_Compromise and CA_Compromise take adjacent codes 2 and 3, and the display string keeps
     * "CA" in upper case.
     */
    Key_Compromise("Key Compromise", 0x00000002),
    CA_Compromise("CA Compromise", 0x00000003),
    Affiliation_Changed("Affiliation Changed", 0x00000004),
    Superseded("Superseded", 0x00000005),
    Cessation_of_Operation("Cessation of Operation", 0x00000006),
    Privilege_Withdrawn("Privilege Withdrawn", 0x00000007),
    ;
    final String name;
    final int value;

    RevocationReasonCode(String name, int value) {
        this.name = name;
        this.value = value;
    }
}
