/*
 * Two units for usage limits, Byte (0x01) and Object (0x02), each with a display name and an
 * integer code. byValue maps a code back to its constant.
 */
package cn.lanriza.api.kmip.enumeration;

public enum UsageLimitsUnit implements Enumeration {
    Byte("Byte", 0x01),
    Object("Object", 0x02);

    private final String name;
    private final int value;

    UsageLimitsUnit(String name, int value) {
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

    public static UsageLimitsUnit byValue(int value) {
        for (UsageLimitsUnit item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        // Any other code throws here; byValue never returns null.
        throw new IllegalArgumentException(String.format("Can't find UsageLimitsUnit by value: %08x", value));
    }
}
