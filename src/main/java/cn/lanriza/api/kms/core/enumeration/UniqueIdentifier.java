package cn.lanriza.api.kms.core.enumeration;

import cn.lanriza.api.kms.core.Enumeration;

public enum UniqueIdentifier implements Enumeration {

    ID_Placeholder("ID Placeholder", 0x00000001),
    Certify("Certify", 0x00000002),
    Create("Create", 0x00000003),
    Create_Key_Pair("Create Key Pair", 0x00000004),
    Create_Key_Pair_Private_Key("Create Key Pair Private Key", 0x00000005),
    Create_Key_Pair_Public_Key("Create Key Pair Public Key", 0x00000006),
    Create_Split_Key("Create Split Key", 0x00000007),

    /**
     * Numbering restarts at 1 here and again at Re_key_Key_Pair, so one value can match up to
     * three constants; 0x00000005, for instance, is shared by three. Resolve by constant, not by
     * value alone.
     */
    Derive_Key("Derive Key", 0x00000001),
    Import("Import", 0x00000002),
    Join_Split_Key("Join Split Key", 0x00000003),
    Locate("Locate", 0x00000004),
    Register("Register", 0x00000005),
    Re_key("Re-key", 0x00000006),
    Re_certify("Re-certify", 0x00000007),

    Re_key_Key_Pair("Re-key Key Pair", 0x00000005),
    Re_key_Key_Pair_Private_Key("Re-key Key Pair Private Key", 0x00000006),
    Re_key_Key_Pair_Public_Key("Re-key Key Pair Public Key", 0x00000007),





    ;
    final String name;
    final int value;

    UniqueIdentifier(String name, int value) {
        this.name = name;
        this.value = value;
    }

}
