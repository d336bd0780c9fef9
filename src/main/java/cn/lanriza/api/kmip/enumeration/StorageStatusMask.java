/*
 * Names three storage status flags, each a single bit (0x01, 0x02, 0x04), and marks the enum with
 * @Mask; toString prints the flag with eight hex digits.
 */
package cn.lanriza.api.kmip.enumeration;

@Mask
public enum StorageStatusMask implements Enumeration {
  On_line_storage("On-line storage", 0x01),
  Archival_storage("Archival storage ", 0x02),
  Destroyed_storage("Destroyed storage", 0x04);

  private final String name;
  private final int value;

  StorageStatusMask(String name, int value) {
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
    return String.format("%s(0x%08x)", name, value);
  }

  /**
   * Matches exactly one flag. A combined mask such as 0x03 (on-line plus archival) equals no
   * constant and throws, so a mask has to be split into single bits before lookup.
   */
  public static StorageStatusMask byValue(int value) {
    for (StorageStatusMask item : values()) {
      if (item.value == value)
        return item;
    }

    // Also reached for 0, the mask with no bits set.
    throw new IllegalArgumentException(String.format("Can't find CryptographicUsageMask by value: %08x", value));
  }
}
