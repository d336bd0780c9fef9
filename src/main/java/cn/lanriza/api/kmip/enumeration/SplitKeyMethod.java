/*
 * Names four split key method codes, 1 to 4; byValue decodes them and toString prints the label
 * with a two-digit hex code.
 */
package cn.lanriza.api.kmip.enumeration;

public enum SplitKeyMethod implements Enumeration {
  XOR("XOR", 1),
  /**
   * Has the same label as Polynomial_Sharing_GF_8, so getName cannot tell the two apart; only the
   * code (2 or 4) or the constant itself can.
   */
  Polynomial_Sharing_GF_16("Polynomial Sharing GF", 2),
  Polynomial_Sharing_Prime_Field("Polynomial Sharing Prime Field", 3),
  Polynomial_Sharing_GF_8("Polynomial Sharing GF", 4);

  private final String name;
  private final int value;

  SplitKeyMethod(String name, int value) {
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

  public static SplitKeyMethod byValue(int value) {
    for (SplitKeyMethod item : values()) {
      if (item.value == value)
        return item;
    }

    // Thrown for any int outside 1 to 4.
    throw new IllegalArgumentException(String.format("Can't find AlternativeNameTypeEnum by value: %08x", value));
  }
}
