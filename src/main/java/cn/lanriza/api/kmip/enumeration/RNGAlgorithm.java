/*
 * Maps random number generator algorithms to display names and the codes 0x01 to 0x06; byValue
 * decodes a code and getValue encodes one.
 */
package cn.lanriza.api.kmip.enumeration;

public enum RNGAlgorithm implements Enumeration {
    Unspecified("Unspecified", 0x01),
    FIPS_186_2("FIPS 186-2", 0x02),
    DRBG("DRBG", 0x03),
    NRBG("NRBG", 0x04),
    ANSI_X9_31("ANSI X9.31", 0x05),
    ANSI_X9_62("ANSI X9.62", 0x06);

    private final String name;
    private final int value;

    private RNGAlgorithm(String name, int value) {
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
        // ANSI_X9_31 prints as "ANSI X9.31(0x05)".
        return String.format("%s(0x%02x)", this.name, this.value);
    }

    /**
     * Unspecified has code 0x01. An unknown code such as 0 does not map to it but throws
     * IllegalArgumentException.
     */
    public static RNGAlgorithm byValue(int value) {
        for (RNGAlgorithm item : values()) {
            if (item.value == value) {
                return item;
            }
        }

        throw new IllegalArgumentException(String.format("Can't find AlternativeNameTypeEnum by value: %08x", value));
    }
}
