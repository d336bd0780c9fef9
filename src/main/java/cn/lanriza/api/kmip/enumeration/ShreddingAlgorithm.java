/*
 * Names three shredding algorithm codes, 1 to 3, with lookup by code through byValue.
 */
package cn.lanriza.api.kmip.enumeration;

public enum ShreddingAlgorithm implements Enumeration {
  Unspecified("Unspecified", 1),
  Cryptographic("Cryptographic", 2),
  Unsupported("Unsupported", 3);

  private final String name;
  private final int value;

  ShreddingAlgorithm(String name, int value) {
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
    // Cryptographic prints as Cryptographic(0x02).
    return String.format("%s(0x%02x)", name, value);
  }

  public static ShreddingAlgorithm byValue(int value) {
    for (ShreddingAlgorithm item : values()) {
      if (item.value == value)
        return item;
    }

    // Thrown for any int other than 1, 2 or 3; for example, 0 gives a message ending in 00000000.
    throw new IllegalArgumentException(String.format("Can't find AlternativeNameTypeEnum by value: %08x", value));
  }
}
