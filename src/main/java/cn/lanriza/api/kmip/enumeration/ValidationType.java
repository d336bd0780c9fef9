/*
 * Names five validation types numbered 1 to 5; byValue turns a number back into its constant, and
 * toString prints it with two hex digits.
 */
package cn.lanriza.api.kmip.enumeration;

public enum ValidationType implements Enumeration {
  /**
   * This constant has the enum's own name, so the bare name ValidationType in an expression inside
   * this enum means the constant, while in a type position it still means the enum.
   */
  ValidationType("ValidationType", 1),
  Hardware("Hardware", 2),
  Software("Software", 3),
  Firmware("Firmware", 4),
  Hybrid("Hybrid", 5);

  private final String name;
  private final int value;

  ValidationType(String name, int value) {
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

  public static ValidationType byValue(int value) {
    ValidationType type = ValidationType;

    for (ValidationType item : values()) {
      if (item.value == value)
        return item;
    }

    // Thrown for any int outside 1 to 5.
    throw new IllegalArgumentException(String.format("Can't find AlternativeNameTypeEnum by value: %08x", value));
  }
}
