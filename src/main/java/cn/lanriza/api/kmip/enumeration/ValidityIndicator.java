/*
 * Names three validity results, 1 to 3, decoded by byValue and printed by toString as the label
 * plus a two-digit hex code, such as Invalid(0x02).
 */
package cn.lanriza.api.kmip.enumeration;

public enum ValidityIndicator implements Enumeration {
  Valid("Valid", 1),
  Invalid("Invalid", 2),
  Unknown("Unknown", 3);

  private final String name;
  private final int value;

  ValidityIndicator(String name, int value) {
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

  public static ValidityIndicator byValue(int value) {
    for (ValidityIndicator item : values()) {
      if (item.value == value)
        return item;
    }

    // Any int other than 1, 2 or 3 throws IllegalArgumentException here.
    throw new IllegalArgumentException(String.format("Can't find AlternativeNameTypeEnum by value: %08x", value));
  }
}
