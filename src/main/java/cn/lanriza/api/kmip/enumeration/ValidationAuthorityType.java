/*
 * Names seven validation authority kinds numbered 1 to 7; byValue turns a number back into its
 * constant, and toString prints the label with two hex digits.
 */
package cn.lanriza.api.kmip.enumeration;

public enum ValidationAuthorityType implements Enumeration {
  Uninterpreted_Text_String("Uninterpreted Text String", 1),
  URI("URI", 2),
  Object_Serial_Number("Object Serial Number", 3),
  Email_Address("Email Address", 4),
  DNS_Name("DNS Name", 5),
  /**
   * The label X.500 Distinguished Name contains a dot and spaces, so it differs from Enum.name(),
   * which returns X500_Distinguished_Name.
   */
  X500_Distinguished_Name("X.500 Distinguished Name", 6),
  IP_Address("IP Address", 7);

  private final String name;
  private final int value;

  ValidationAuthorityType(String name, int value) {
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

  public static ValidationAuthorityType byValue(int value) {
    for (ValidationAuthorityType item : values()) {
      if (item.value == value)
        return item;
    }

    // Reached for 0, for negative numbers and for anything above 7.
    throw new IllegalArgumentException(String.format("Can't find AlternativeNameTypeEnum by value: %08x", value));
  }
}
