/*
 * Maps managed-object kinds to display names and integer codes, so a code read from a message
 * resolves to a constant through byValue and back through getValue. Codes run from 0x01 to 0x0A
 * but skip 0x06, which has no constant.
 */
package cn.lanriza.api.kmip.enumeration;

public enum ObjectType implements Enumeration {
    Certificate("Certificate", 0x01),
    Symmetric_Key("Symmetric Key", 0x02),
    Public_Key("Public Key", 0x03),
    Private_Key("Private Key", 0x04),
    Split_Key("Split Key", 0x05),
    Secret_Data("Secret Data", 0x07),
    Opaque_Object("Opaque Object", 0x08),
    PGP_Key("PGP Key", 0x09),
    Certificate_Request("Certificate Request", 0x0A);

    private final String name;
    private final int value;

    private ObjectType(String name, int value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return this.name;
    }

    public int getValue() {
        return this.value;
    }

    public String toString() {
        // Pads to eight hex digits, so Secret_Data prints as "Secret Data(0x00000007)".
        return String.format("%s(0x%08x)", this.name, this.value);
    }

    /**
     * Because 0x06 has no constant, byValue(6) throws just as an out-of-range code such as 0x0B
     * does.
     */
    public static ObjectType byValue(int value) {
        for (ObjectType item : values()) {
            if (item.value == value) {
                return item;
            }
        }

        throw new IllegalArgumentException(String.format("Can't find ObjectTypeEnum by value: %08x", value));
    }
}
