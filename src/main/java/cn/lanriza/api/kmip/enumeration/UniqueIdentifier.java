package cn.lanriza.api.kmip.enumeration;

/**
 * Values restart in three groups, so one number maps to up to three constants. For example, 0x05
 * belongs to Create_Key_Pair_Private_Key, Register and Re_key_Key_Pair.
 */
public enum UniqueIdentifier implements Enumeration {
  ID_Placeholder("ID Placeholder", 0x01),
  Certify("Certify", 0x02),
  Create("Create", 0x03),
  Create_Key_Pair("Create Key Pair", 0x04),
  Create_Key_Pair_Private_Key("Create Key Pair Private Key", 0x05),
  Create_Key_Pair_Public_Key("Create Key Pair Public Key", 0x06),
  Create_Split_Key("Create Split Key", 0x07),

  Derive_Key("Derive Key", 0x01),
  Import("Import", 0x02),
  Join_Split_Key("Join Split Key", 0x03),
  Locate("Locate", 0x04),
  Register("Register", 0x05),
  Re_key("Re-key", 0x06),
  Re_certify("Re-certify", 0x07),

  Re_key_Key_Pair("Re-key Key Pair", 0x05),
  Re_key_Key_Pair_Private_Key("Re-key Key Pair Private Key", 0x06),
  Re_key_Key_Pair_Public_Key("Re-key Key Pair Public Key", 0x07);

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
    return String.format("%s(0x%02x)", name, value);
  }

  /**
   * Returns the first declared match, so only the first group is ever returned. Reordering
   * constants changes what a value decodes to.
   */
  public static UniqueIdentifier byValue(int value) {
    for (UniqueIdentifier item : values()) {
      if (item.value == value)
        return item;
    }

    throw new IllegalArgumentException(String.format("Can't find AlternativeNameTypeEnum by value: %08x", value));
  }
}
