/*
 * Names three unwrap mode codes, 1 to 3, decoded by byValue and printed by toString as the label
 * plus a two-digit hex code, such as Processed(0x02).
 */
package cn.lanriza.api.kmip.enumeration;

public enum UnwrapMode implements Enumeration {
  Unspecified("Unspecified", 1),
  Processed("Processed", 2),
  Not_Processed("Not Processed", 3);

  private final String name;
  private final int value;

  UnwrapMode(String name, int value) {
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

  public static UnwrapMode byValue(int value) {
    for (UnwrapMode item : values()) {
      if (item.value == value)
        return item;
    }

    // Any int other than 1, 2 or 3 throws IllegalArgumentException here.
    throw new IllegalArgumentException(String.format("Can't find AlternativeNameTypeEnum by value: %08x", value));
  }
}
