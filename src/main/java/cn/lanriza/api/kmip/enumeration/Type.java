/*
 * Names twelve item type codes, from Undefined at 0x00 to DateTimeExtended at 0x0B, one number per
 * constant in declaration order; byValue decodes a code and toString prints it with two hex
 * digits.
 */
package cn.lanriza.api.kmip.enumeration;

public enum Type implements Enumeration {
  Undefined("Undefined", 0x00),
  Structure("Structure", 0x01),
  /**
   * In an expression inside this enum, the bare names Integer, BigInteger, Enumeration and Boolean
   * mean these constants and hide the library types of the same name, so qualify the library types
   * in full when code here needs them.
   */
  Integer("Integer", 0x02),
  LongInteger("Long Integer", 0x03),
  BigInteger("Big Integer", 0x04),
  Enumeration("Enumeration", 0x05),
  Boolean("Boolean", 0x06),
  TextString("Text String", 0x07),
  ByteString("Byte String", 0x08),
  DateTime("Date Time", 0x09),
  Interval("Interval", 0x0A),
  DateTimeExtended("Date Time Extended", 0x0B);

  private final String name;
  private final int value;

  Type(String name, int value) {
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
    // Interval prints as Interval(0x0a), with lowercase hex.
    return String.format("%s(0x%02x)", this.name, this.value);
  }

  public static Type byValue(int value) {
    for (Type t : values()) {
      if (t.value == value)
        return t;
    }

    // Thrown for anything above 0x0B or below 0; for example, 12 gives a message ending in 0c,
    // padded to only two digits.
    throw new IllegalArgumentException(String.format("Can't find ItemTypeEnum by value: %02x", value));
  }
}
