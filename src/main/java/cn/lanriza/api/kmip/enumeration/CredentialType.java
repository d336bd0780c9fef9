/*
 * KMIP credential types with display names and wire codes 0x01 to 0x06. byValue maps a code back
 * to its constant by scanning values() in order.
 */
package cn.lanriza.api.kmip.enumeration;

public enum CredentialType implements Enumeration {
    Username_and_Password("Username and Password", 0x01),
    Device("Device", 0x02),
    Attestation("Attestation", 0x03),
    One_Time_Password("One Time Password", 0x04),
    Hashed_Password("Hashed Password", 0x05),
    Ticket("Ticket", 0x06);

    private final String name;
    private final int value;

    CredentialType(String name, int value) {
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

    public static CredentialType byValue(int value) {
        for (CredentialType item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        // Codes outside the table throw; e.g. byValue(7) reports "00000007", while Hashed_Password
        // prints "Hashed Password(0x05)".
        throw new IllegalArgumentException(String.format("Can't find CredentialType by value: %08x", value));
    }
}
