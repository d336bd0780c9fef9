/*
 * Names every operation known to this enum, pairing a display string with an integer code. Codes
 * run from 0x01 (Create) to 0x35 (Re_Provision) without gaps, so value equals ordinal() plus one
 * for all 53 entries, and a constant inserted mid-list would break that match.
 */
package cn.lanriza.api.kms.core.enumeration;

import cn.lanriza.api.kms.core.Enumeration;

public enum Operation implements Enumeration {

    Create("Create", 0x00000001),
    Create_Key_Pair("Create Key Pair", 0x00000002),
    Register("Register", 0x00000003),
    /**
     * Hyphenation in the display strings is not uniform: "Re Key" and "Re Key Pair" use spaces,
     * while "Re-certify" and "Re-Provision" use hyphens with different case, so text lookups need
     * the exact string.
     */
    Re_Key("Re Key", 0x00000004),
    Derive_Key("Derive Key", 0x00000005),
    Certify("Certify", 0x00000006),
    Re_Certify("Re-certify", 0x00000007),
    Locate("Locate", 0x00000008),
    Check("Check", 0x00000009),
    Get("Get", 0x0000000A),
    Get_Attributes("Get Attributes", 0x0000000B),
    Get_Attribute_List("Get Attribute List", 0x0000000C),
    Add_Attribute("Add Attribute", 0x0000000D),
    Modify_Attribute("Modify Attribute", 0x0000000E),
    Delete_Attribute("Delete Attribute", 0x0000000F),
    Obtain_Lease("Obtain Lease", 0x00000010),
    Get_Usage_Allocation("Get Usage Allocation", 0x00000011),
    Activate("Activate", 0x00000012),
    Revoke("Revoke", 0x00000013),
    Destroy("Destroy", 0x00000014),
    Archive("Archive", 0x00000015),
    Recover("Recover", 0x00000016),
    Validate("Validate", 0x00000017),
    Query("Query", 0x00000018),
    Cancel("Cancel", 0x00000019),
    Poll("Poll", 0x0000001A),
    Notify("Notify", 0x0000001B),
    Put("Put", 0x0000001C),
    Re_Key_Pair("Re Key Pair", 0x0000001D),
    Discover_Versions("Discover Versions", 0x0000001E),
    Encrypt("Encrypt", 0x0000001F),
    Decrypt("Decrypt", 0x00000020),
    Sign("Sign", 0x00000021),
    Signature_Verify("Signature Verify", 0x00000022),
    MAC("MAC", 0x00000023),
    MAC_Verify("MAC Verify", 0x00000024),
    RNG_Retrieve("RNG Retrieve", 0x00000025),
    RNG_Seed("RNG Seed", 0x00000026),
    Hash("Hash", 0x00000027),
    Create_Split_Key("Create Split Key", 0x00000028),
    Join_Split_Key("Join Split Key", 0x00000029),
    Import("Import", 0x0000002A),
    Export("Export", 0x0000002B),
    Log("Log", 0x0000002C),
    Login("Login", 0x0000002D),
    Logout("Logout", 0x0000002E),
    Delegated_Login("Delegated Login", 0x0000002F),
    Adjust_Attribute("Adjust Attribute", 0x00000030),
    Set_Attribute("Set Attribute", 0x00000031),
    Set_Endpoint_Role("Set Endpoint Role", 0x00000032),
    /**
     * The display string "PKCS#11" contains a "#" that the identifier cannot hold.
     */
    PKCS11("PKCS#11", 0x00000033),
    Interop("Interop", 0x00000034),
    Re_Provision("Re-Provision", 0x00000035),
    ;
    /**
     * Display string, which may differ from name(), as with "Re-certify" for Re_Certify.
     */
    final String name;
    final int value;

    Operation(String name, int value) {
        this.name = name;
        this.value = value;
    }
}
