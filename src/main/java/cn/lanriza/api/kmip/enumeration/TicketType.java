/*
 * Holds a single ticket kind, Login, with code 0x01. byValue and toString behave as in the other
 * enumerations.
 */
package cn.lanriza.api.kmip.enumeration;

public enum TicketType implements Enumeration {
    Login("Login", 0x01);

    private final String name;
    private final int value;

    TicketType(String name, int value) {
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

    public static TicketType byValue(int value) {
        for (TicketType item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        // Because Login is the only constant, every code except 0x01 reaches this throw.
        throw new IllegalArgumentException(String.format("Can't find TicketType by value: %08x", value));
    }
}
