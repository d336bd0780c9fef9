/*
 * Names the four result status codes 0x00 to 0x03; byValue turns a code back into its constant,
 * and toString shows the label with an eight-digit hex code, such as Operation
 * Pending(0x00000002).
 */
package cn.lanriza.api.kmip.enumeration;

public enum ResultStatus implements Enumeration {
  Success("Success", 0x00),
  Operation_Failed("Operation Failed", 0x01),
  Operation_Pending("Operation Pending", 0x02),
  Operation_Undone("Operation Undone", 0x03);

  private final String name;
  private final int value;

  ResultStatus(String name, int value) {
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

  public static ResultStatus byValue(int value) {
    for (ResultStatus item : values()) {
      if (item.value == value)
        return item;
    }

    // Every int outside 0 to 3 ends here; for example, 4 produces a message ending in 00000004.
    throw new IllegalArgumentException(String.format("Can't find ResultStatus by value: %08x", value));
  }
}
