/*
 * Names five wrapping method codes, 1 to 5; byValue turns a code back into its constant, and
 * toString prints the label with two hex digits.
 */
package cn.lanriza.api.kmip.enumeration;

public enum WrappingMethod implements Enumeration {
  Encrypt("Encrypt", 1),
  /**
   * The label MAC/sign contains a slash that Enum.name() (MAC_sign) does not, so this constant
   * prints as MAC/sign(0x02).
   */
  MAC_sign("MAC/sign", 2),
  Encrypt_then_MAC_sign("Encrypt then MAC/sign", 3),
  MAC_sign_then_encrypt("MAC/sign then encrypt", 4),
  TR_31("TR-31", 5);

  private final String name;
  private final int value;

  WrappingMethod(String name, int value) {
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

  public static WrappingMethod byValue(int value) {
    for (WrappingMethod item : values()) {
      if (item.value == value)
        return item;
    }

    // Thrown for any int outside 1 to 5; for example, 6 gives a message ending in 00000006.
    throw new IllegalArgumentException(String.format("Can't find AlternativeNameTypeEnum by value: %08x", value));
  }
}
