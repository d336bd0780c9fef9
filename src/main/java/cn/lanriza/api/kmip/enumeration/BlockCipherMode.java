/*
 * KMIP block cipher modes with display names and contiguous wire codes 0x01 to 0x12. byValue
 * returns the constant whose code matches and throws for any other code.
 */
package cn.lanriza.api.kmip.enumeration;

public enum BlockCipherMode implements Enumeration {
    CBC("CBC", 0x01),
    ECB("ECB", 0x02),
    PCBC("PCBC", 0x03),
    CFB("CFB", 0x04),
    OFB("OFB", 0x05),
    CTR("CTR", 0x06),
    CMAC("CMAC", 0x07),
    CCM("CCM", 0x08),
    GCM("GCM", 0x09),
    /**
     * The display name uses a hyphen, unlike the constant; toString prints lowercase hex, so this
     * constant prints "CBC-MAC(0x0a)".
     */
    CBC_MAC("CBC-MAC", 0x0A),
    XTS("XTS", 0x0B),
    AESKeyWrapPadding("AESKeyWrapPadding", 0x0C),
    NISTKeyWrap("NISTKeyWrap", 0x0D),
    X9_102_AESKW("X9.102 AESKW", 0x0E),
    X9_102_TDKW("X9.102 TDKW", 0x0F),
    X9_102_AKW1("X9.102 AKW1", 0x10),
    X9_102_AKW2("X9.102 AKW2", 0x11),
    AEAD("AEAD", 0x12);

    private final String name;
    private final int value;

    BlockCipherMode(String name, int value) {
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

    public static BlockCipherMode byValue(int value) {
        for (BlockCipherMode item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        // The first code past the table throws; e.g. byValue(0x13) reports "00000013".
        throw new IllegalArgumentException(String.format("Can't find BlockCipherMode by value: %08x", value));
    }
}
