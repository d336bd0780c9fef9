/*
 * Maps each protocol operation to a display name and an integer code from 0x01 to 0x35, one per
 * constant with no gaps. byValue converts a code from a message into its constant, getValue gives
 * the code to write, and toString shows both. Display names mostly repeat the constant names with
 * spaces, but a few differ, such as "Re-certify", "PKCS#11" and "Re-Provision".
 */
package cn.lanriza.api.kmip.enumeration;

public enum Operation implements Enumeration {
    Create("Create", 0x01),
    Create_Key_Pair("Create Key Pair", 0x02),
    Register("Register", 0x03),
    Re_Key("Re Key", 0x04),
    Derive_Key("Derive Key", 0x05),
    Certify("Certify", 0x06),
    Re_Certify("Re-certify", 0x07),
    Locate("Locate", 0x08),
    Check("Check", 0x09),
    Get("Get", 0x0A),
    Get_Attributes("Get Attributes", 0x0B),
    Get_Attribute_List("Get Attribute List", 0x0C),
    Add_Attribute("Add Attribute", 0x0D),
    Modify_Attribute("Modify Attribute", 0x0E),
    Delete_Attribute("Delete Attribute", 0x0F),
    Obtain_Lease("Obtain Lease", 0x10),
    Get_Usage_Allocation("Get Usage Allocation", 0x11),
    Activate("Activate", 0x12),
    Revoke("Revoke", 0x13),
    Destroy("Destroy", 0x14),
    Archive("Archive", 0x15),
    Recover("Recover", 0x16),
    Validate("Validate", 0x17),
    Query("Query", 0x18),
    Cancel("Cancel", 0x19),
    Poll("Poll", 0x1A),
    Notify("Notify", 0x1B),
    Put("Put", 0x1C),
    Re_Key_Pair("Re Key Pair", 0x1D),
    Discover_Versions("Discover Versions", 0x1E),
    Encrypt("Encrypt", 0x1F),
    Decrypt("Decrypt", 0x20),
    Sign("Sign", 0x21),
    Signature_Verify("Signature Verify", 0x22),
    MAC("MAC", 0x23),
    MAC_Verify("MAC Verify", 0x24),
    RNG_Retrieve("RNG Retrieve", 0x25),
    RNG_Seed("RNG Seed", 0x26),
    Hash("Hash", 0x27),
    Create_Split_Key("Create Split Key", 0x28),
    Join_Split_Key("Join Split Key", 0x29),
    Import("Import", 0x2A),
    Export("Export", 0x2B),
    Log("Log", 0x2C),
    Login("Login", 0x2D),
    Logout("Logout", 0x2E),
    Delegated_Login("Delegated Login", 0x2F),
    Adjust_Attribute("Adjust Attribute", 0x30),
    Set_Attribute("Set Attribute", 0x31),
    Set_Endpoint_Role("Set Endpoint Role", 0x32),
    PKCS11("PKCS#11", 0x33),
    Interop("Interop", 0x34),
    Re_Provision("Re-Provision", 0x35);

    private final String name;
    /**
     * byValue compares against this code, not the ordinal, which starts at 0; Create has ordinal 0
     * but code 0x01.
     */
    private final int value;

    private Operation(String name, int value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return this.name;
    }

    public int getValue() {
        return this.value;
    }

    public String toString() {
        // Pads to eight hex digits, and %x uses lowercase letters, so Get prints as
        // "Get(0x0000000a)".
        return String.format("%s(0x%08x)", this.name, this.value);
    }

    /**
     * Walks all 53 constants in declaration order until one has the given code. For example,
     * byValue(0x20) returns Decrypt, while 0 or 0x36 throws IllegalArgumentException.
     */
    public static Operation byValue(int value) {
        for (Operation item : values()) {
            if (item.value == value) {
                return item;
            }
        }

        throw new IllegalArgumentException(String.format("Can't find OperationsEnum by value: %08x", value));
    }
}
