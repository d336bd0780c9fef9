/*
 * Two kinds of secret data, Password (0x01) and Seed (0x02), each carrying a display name and an
 * integer code. byValue turns a code back into a constant.
 */
package cn.lanriza.api.kmip.enumeration;

public enum SecretDataType implements Enumeration {
    Password("Password", 0x01),
    Seed("Seed", 0x02);

    private final String name;
    private final int value;

    SecretDataType(String name, int value) {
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

    public static SecretDataType byValue(int value) {
        for (SecretDataType item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        // Codes other than 1 and 2 throw IllegalArgumentException, with the code formatted as
        // eight hex digits.
        throw new IllegalArgumentException(String.format("Can't find SecretDataType by value: %08x", value));
    }
}
