/*
 * KMIP key derivation methods with display names and wire codes 0x01 to 0x0A. byValue returns the
 * constant whose code matches and throws for any other code.
 */
package cn.lanriza.api.kmip.enumeration;

public enum DerivationMethod implements Enumeration {
    PBKDF2("PBKDF2", 0x01),
    HASH("HASH", 0x02),
    HMAC("HMAC", 0x03),
    ENCRYPT("ENCRYPT", 0x04),
    NIST800_108_C("NIST800-108-C", 0x05),
    NIST800_108_F("NIST800-108-F", 0x06),
    NIST800_108_DPI("NIST800-108-DPI", 0x07),
    /**
     * The display name "Asymmetric Key" is mixed case, unlike the upper-case names around it.
     */
    ASYMMETRIC_KEY("Asymmetric Key", 0x08),
    AWS_SIGNATURE_VERSION_4("AWS Signature Version 4", 0x09),
    HKDF("HKDF", 0x0A);

    private final String name;
    private final int value;

    DerivationMethod(String name, int value) {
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
        // Lowercase two-digit hex; e.g. HKDF prints "HKDF(0x0a)".
        return String.format("%s(0x%02x)", name, value);
    }

    public static DerivationMethod byValue(int value) {
        for (DerivationMethod item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        // The first code past the table throws; e.g. byValue(0x0B) reports "0000000b".
        throw new IllegalArgumentException(String.format("Can't find DerivationMethod by value: %08x", value));
    }
}
