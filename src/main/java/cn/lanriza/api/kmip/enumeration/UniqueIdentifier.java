/*
 * Names seventeen unique identifier codes; byValue turns a code back into its constant, and
 * toString prints the label with the code as two hex digits.
 */
package cn.lanriza.api.kmip.enumeration;

/**
 * Values run from 0x01 to 0x11 in declaration order, one number per constant.
 */
public enum UniqueIdentifier implements Enumeration {
  ID_Placeholder("ID Placeholder", 0x01),
  Certify("Certify", 0x02),
  Create("Create", 0x03),
  Create_Key_Pair("Create Key Pair", 0x04),
  Create_Key_Pair_Private_Key("Create Key Pair Private Key", 0x05),
  Create_Key_Pair_Public_Key("Create Key Pair Public Key", 0x06),
  Create_Split_Key("Create Split Key", 0x07),

  Derive_Key("Derive Key", 0x08),
  Import("Import", 0x09),
  Join_Split_Key("Join Split Key", 0x0A),
  Locate("Locate", 0x0B),
  Register("Register", 0x0C),
  /**
   * The label keeps a hyphen (Re-key) while Enum.name() gives Re_key, so use getName when the
   * readable form is wanted.
   */
  Re_key("Re-key", 0x0D),
  Re_certify("Re-certify", 0x0E),

  Re_key_Key_Pair("Re-key Key Pair", 0x0F),
  Re_key_Key_Pair_Private_Key("Re-key Key Pair Private Key", 0x10),
  Re_key_Key_Pair_Public_Key("Re-key Key Pair Public Key", 0x11);

  private final String name;
  private final int value;

  UniqueIdentifier(String name, int value) {
    this.name = name;
    this.value = value;
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public int getValue() {
    return value;
  }

  @Override
  public String toString() {
    // Pads to at least two hex digits, so Re_key prints as Re-key(0x0d) and
    // Re_key_Key_Pair_Public_Key prints as Re-key Key Pair Public Key(0x11).
    return String.format("%s(0x%02x)", name, value);
  }

  /**
   * Returns the constant with the value.
   */
  public static UniqueIdentifier byValue(int value) {
    // Scans in declaration order; because no number repeats, the order does not change the result.
    for (UniqueIdentifier item : values()) {
      if (item.value == value)
        return item;
    }

    // Reached for 0, for negative numbers and for anything above 0x11; for example, 0x12 gives a
    // message ending in 00000012.
    throw new IllegalArgumentException(String.format("Can't find AlternativeNameTypeEnum by value: %08x", value));
  }
}
