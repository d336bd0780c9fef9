/*
 * Lists link kinds with three-hex-digit codes from 0x101 to 0x10E, unlike the small codes of the
 * sibling enumerations. Each constant pairs a display name with its code. byValue finds a constant
 * by linear search over values(), and toString pads the code to four hex digits.
 */
package cn.lanriza.api.kmip.enumeration;

public enum LinkType implements Enumeration {
    Certificate_Link("Certificate Link", 0x101),
    Public_Key_Link("Public Key Link", 0x102),
    Private_Key_Link("Private Key Link", 0x103),
    Derivation_Base_Object_Link("Derivation Base Object Link", 0x104),
    Derived_Key_Link("Derived Key Link", 0x105),
    Replacement_Object_Link("Replacement Object Link", 0x106),
    Replaced_Object_Link("Replaced Object Link", 0x107),
    Parent_Link("Parent Link", 0x108),
    Child_Link("Child Link", 0x109),
    Previous_Link("Previous Link", 0x10A),
    Next_Link("Next Link", 0x10B),
    PKCS12_Certificate_Link("PKCS#12 Certificate Link", 0x10C),
    PKCS12_Password_Link("PKCS#12 Password Link", 0x10D),
    Wrapping_Key_Link("Wrapping Key Link", 0x10E);

    private final String name;
    private final int value;

    LinkType(String name, int value) {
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
        // Four-digit padding fits these codes, so Parent_Link prints as "Parent Link(0x0108)".
        // Two-digit padding would show 108 unpadded.
        return String.format("%s(0x%04x)", name, value);
    }

    public static LinkType byValue(int value) {
        for (LinkType item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        // A small code such as 0x01, valid in other enumerations, finds nothing here and throws.
        throw new IllegalArgumentException(String.format("Can't find LinkType by value: %08x", value));
    }
}
