/*
 * Maps each elliptic-curve public key compression form to a display name and an integer code, and
 * maps a code back to its constant. byValue scans values() in declaration order and returns the
 * first constant whose code matches, so the codes must stay distinct. toString prints the name
 * followed by the code as two hex digits.
 */
package cn.lanriza.api.kmip.enumeration;

public enum KeyCompressionType implements Enumeration {
    EC_Public_Key_Type_Uncompressed("EC Public Key Type Uncompressed", 0x01),
    EC_Public_Key_Type_X9_62_Compressed_Prime("EC Public Key Type X9.62 Compressed Prime", 0x02),
    EC_Public_Key_Type_X9_62_Compressed_Char2("EC Public Key Type X9.62 Compressed Char2", 0x03),
    EC_Public_Key_Type_X9_62_Hybrid("EC Public Key Type X9.62 Hybrid", 0x04);

    private final String name;
    private final int value;

    KeyCompressionType(String name, int value) {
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

    /**
     * An unknown code such as 0x05 or 0 throws IllegalArgumentException instead of returning null;
     * the message pads the code to eight hex digits, so 5 shows as 00000005.
     */
    public static KeyCompressionType byValue(int value) {
        for (KeyCompressionType item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        throw new IllegalArgumentException(String.format("Can't find KeyCompressionType by value: %08x", value));
    }
}
