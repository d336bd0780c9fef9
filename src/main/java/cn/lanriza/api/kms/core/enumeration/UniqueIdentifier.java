/*
 * Lists seventeen constants, mostly named after key operations, each with a display name and an
 * integer code numbered consecutively 1 to 17 in declaration order.
 */
package cn.lanriza.api.kms.core.enumeration;

import cn.lanriza.api.kms.core.Enumeration;

public enum UniqueIdentifier implements Enumeration {

    ID_Placeholder("ID Placeholder", 0x00000001),
    Certify("Certify", 0x00000002),
    Create("Create", 0x00000003),
    Create_Key_Pair("Create Key Pair", 0x00000004),
    Create_Key_Pair_Private_Key("Create Key Pair Private Key", 0x00000005),
    Create_Key_Pair_Public_Key("Create Key Pair Public Key", 0x00000006),
    /**
     * Codes continue unbroken past the blank lines, so Derive Key below takes 8.
     */
    Create_Split_Key("Create Split Key", 0x00000007),

    Derive_Key("Derive Key", 0x00000008),
    Import("Import", 0x00000009),
    Join_Split_Key("Join Split Key", 0x0000000A),
    Locate("Locate", 0x0000000B),
    Register("Register", 0x0000000C),
    Re_key("Re-key", 0x0000000D),
    Re_certify("Re-certify", 0x0000000E),

    /**
     * The pair, private-key and public-key variants take 15 to 17, mirroring Create Key Pair's 4
     * to 6.
     */
    Re_key_Key_Pair("Re-key Key Pair", 0x0000000F),
    Re_key_Key_Pair_Private_Key("Re-key Key Pair Private Key", 0x00000010),
    Re_key_Key_Pair_Public_Key("Re-key Key Pair Public Key", 0x00000011),





    ;
    final String name;
    final int value;

    UniqueIdentifier(String name, int value) {
        this.name = name;
        this.value = value;
    }

}
