/*
 * Lists managed object types, each with a display string and an integer code.
 */
package cn.lanriza.api.kms.core.enumeration;

import cn.lanriza.api.kms.core.Enumeration;

public enum ObjectType implements Enumeration {

    Certificate("Certificate", 0x00000001),
    Symmetric_Key("Symmetric Key", 0x00000002),
    Public_Key("Public Key", 0x00000003),
    Private_Key("Private Key", 0x00000004),
    Split_Key("Split Key", 0x00000005),
    /**
     * Code 0x06 is unused: Secret_Data has ordinal 5 but value 7, and the later constants keep
     * that offset of 2.
     */
    Secret_Data("Secret Data", 0x00000007),
    Opaque_Object("Opaque Object", 0x00000008),
    PGP_Key("PGP Key", 0x00000009),
    Certificate_Request("Certificate Request", 0x0000000A),
    ;
    final String name;
    final int value;

    ObjectType(String name, int value) {
        this.name = name;
        this.value = value;
    }
}
