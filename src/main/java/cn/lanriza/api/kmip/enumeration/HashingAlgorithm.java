/*
 * KMIP hashing algorithms with display names and wire codes 0x01 to 0x11, plus one code far above
 * that range. byValue maps a code back to its constant by linear scan. The codes are specific to
 * this enumeration: SHA3_224 is 0x0E here but 0x1F in CryptographicAlgorithm, so a code must be
 * resolved through the enumeration it belongs to.
 */
package cn.lanriza.api.kmip.enumeration;

/**
 * SM3_GM is a vendor code outside the KMIP range.
 */
public enum HashingAlgorithm implements Enumeration {
    MD2("MD2", 0x01),
    MD4("MD4", 0x02),
    MD5("MD5", 0x03),
    SHA_1("SHA-1", 0x04),
    SHA_224("SHA-224", 0x05),
    SHA_256("SHA-256", 0x06),
    SHA_384("SHA-384", 0x07),
    SHA_512("SHA-512", 0x08),
    RIPEMD_160("RIPEMD-160", 0x09),
    Tiger("Tiger", 0x0A),
    Whirlpool("Whirlpool", 0x0B),
    SHA_512_224("SHA-512/224", 0x0C),
    SHA_512_256("SHA-512/256", 0x0D),
    SHA3_224("SHA3-224", 0x0E),
    SHA3_256("SHA3-256", 0x0F),
    SHA3_384("SHA3-384", 0x10),
    SHA3_512("SHA3-512", 0x11),
    /**
     * SM3 is 0x1046 here but 0x2C as CryptographicAlgorithm.SM3; byValue(0x2C) on this class
     * throws instead.
     */
    SM3_GM("SM3", 0x1046);

    private final String name;
    private final int value;

    HashingAlgorithm(String name, int value) {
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
        // Two-digit minimum width: SHA_256 prints "SHA-256(0x06)" and SM3_GM prints "SM3(0x1046)".
        return String.format("%s(0x%02x)", name, value);
    }

    public static HashingAlgorithm byValue(int value) {
        for (HashingAlgorithm item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        // Codes 0x12 to 0x1045 and anything else unlisted throw; e.g. byValue(0x12) reports
        // "00000012".
        throw new IllegalArgumentException(String.format("Can't find HashingAlgorithm by value: %08x", value));
    }
}
