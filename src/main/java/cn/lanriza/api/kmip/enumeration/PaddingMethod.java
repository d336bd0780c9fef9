/*
 * Maps padding schemes to display names and the codes 0x01 to 0x0A, with byValue for decoding a
 * code and getValue for encoding one. None is a real constant with code 0x01 and is distinct from
 * an unknown code.
 */
package cn.lanriza.api.kmip.enumeration;

public enum PaddingMethod implements Enumeration {
    None("None", 0x01),
    OAEP("OAEP", 0x02),
    PKCS5("PKCS5", 0x03),
    SSL3("SSL3", 0x04),
    Zeros("Zeros", 0x05),
    ANSI_X9_23("ANSI X9.23", 0x06),
    ISO_10126("ISO 10126", 0x07),
    PKCS1_v1_5("PKCS1 v1.5", 0x08),
    X9_31("X9.31", 0x09),
    PSS("PSS", 0x0A);

    private final String name;
    private final int value;

    private PaddingMethod(String name, int value) {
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
        // PKCS1_v1_5 prints as "PKCS1 v1.5(0x08)".
        return String.format("%s(0x%02x)", this.name, this.value);
    }

    /**
     * Codes outside 1..10 throw IllegalArgumentException instead of mapping to None.
     */
    public static PaddingMethod byValue(int value) {
        for (PaddingMethod item : values()) {
            if (item.value == value) {
                return item;
            }
        }

        throw new IllegalArgumentException(String.format("Can't find AlternativeNameTypeEnum by value: %08x", value));
    }
}
