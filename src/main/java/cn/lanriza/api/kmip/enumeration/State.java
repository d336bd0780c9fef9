/*
 * Lifecycle states with codes 0x01 to 0x06, each with a display name. byValue resolves a code by
 * linear search, and toString shows the name and the code together.
 */
package cn.lanriza.api.kmip.enumeration;

public enum State implements Enumeration {
    Pre_Active("Pre-Active", 0x01),
    Active("Active", 0x02),
    Deactivated("Deactivated", 0x03),
    Compromised("Compromised", 0x04),
    Destroyed("Destroyed", 0x05),
    Destroyed_Compromised("Destroyed Compromised", 0x06);

    private final String name;
    private final int value;

    State(String name, int value) {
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
        // Pre_Active prints as "Pre-Active(0x01)", because the display name keeps the hyphen that
        // the constant name cannot contain.
        return String.format("%s(0x%02x)", name, value);
    }

    public static State byValue(int value) {
        for (State item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        throw new IllegalArgumentException(String.format("Can't find State by value: %08x", value));
    }
}
