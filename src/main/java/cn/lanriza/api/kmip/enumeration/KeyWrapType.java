/*
 * Two wrap choices, Not Wrapped (0x01) and As Registered (0x02), each with a display name and an
 * integer code. byValue maps a code back to its constant by linear search.
 */
package cn.lanriza.api.kmip.enumeration;

public enum KeyWrapType implements Enumeration {
    Not_Wrapped("Not Wrapped", 0x01),
    As_Registered("As Registered", 0x02);

    private final String name;
    private final int value;

    KeyWrapType(String name, int value) {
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

    public static KeyWrapType byValue(int value) {
        for (KeyWrapType item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        // Any other code, including 0, throws IllegalArgumentException and never yields null.
        throw new IllegalArgumentException(String.format("Can't find KeyWrapType by value: %08x", value));
    }
}
