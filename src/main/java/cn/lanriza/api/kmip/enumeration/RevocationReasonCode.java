/*
 * Names seven revocation reason codes numbered 1 to 7; byValue turns a number back into its
 * constant and throws IllegalArgumentException for any other number.
 */
package cn.lanriza.api.kmip.enumeration;

public enum RevocationReasonCode implements Enumeration {
  Unspecified("Unspecified", 1),
  Key_Compromise("Key Compromise", 2),
  CA_Compromise("CA Compromise", 3),
  Affiliation_Changed("Affiliation Changed", 4),
  Superseded("Superseded", 5),
  Cessation_of_Operation("Cessation of Operation", 6),
  Privilege_Withdrawn("Privilege Withdrawn", 7);

  private final String name;
  private final int value;

  RevocationReasonCode(String name, int value) {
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
    // %02x pads to at least two digits, so Key_Compromise prints as Key Compromise(0x02).
    return String.format("%s(0x%02x)", name, value);
  }

  public static RevocationReasonCode byValue(int value) {
    for (RevocationReasonCode item : values()) {
      if (item.value == value)
        return item;
    }

    // Reached for 0, for negative numbers and for anything above 7. The message pads to eight hex
    // digits, not the two that toString uses.
    throw new IllegalArgumentException(String.format("Can't find AlternativeNameTypeEnum by value: %08x", value));
  }
}
