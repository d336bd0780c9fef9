/*
 * KMIP alternative name types, each with a display name and a one-byte wire code from 0x01 to
 * 0x07. byValue scans values() in declaration order and returns the constant whose code matches.
 */
package cn.lanriza.api.kmip.enumeration;

public enum AlternativeNameType implements Enumeration {
    Uninterpreted_Text_String("Uninterpreted Text String", 0x01),
    URI("URI", 0x02),
    Object_Serial_Number("Object Serial Number", 0x03),
    Email_Address("Email Address", 0x04),
    DNS_Name("DNS Name", 0x05),
    X500_Distinguished_Name("X.500 Distinguished Name", 0x06),
    IP_Address("IP Address", 0x07);

    private final String name;
    private final int value;

    AlternativeNameType(String name, int value) {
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
        // Prints the display name with a two-digit hex code; e.g. DNS_Name prints "DNS
        // Name(0x05)".
        return String.format("%s(0x%02x)", name, value);
    }

    public static AlternativeNameType byValue(int value) {
        for (AlternativeNameType item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        // Any unlisted code throws, including 0; e.g. byValue(8) gives a message ending
        // "00000008".
        throw new IllegalArgumentException(String.format("Can't find AlternativeNameType by value: %08x", value));
    }
}
