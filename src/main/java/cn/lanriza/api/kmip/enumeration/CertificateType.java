/*
 * KMIP certificate types: X.509 with code 0x01 and PGP with code 0x02. byValue maps a code back to
 * one of the two constants.
 */
package cn.lanriza.api.kmip.enumeration;

public enum CertificateType implements Enumeration {
    X_509("X.509", 0x01),
    PGP("PGP", 0x02);

    private final String name;
    private final int value;

    CertificateType(String name, int value) {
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

    public static CertificateType byValue(int value) {
        for (CertificateType item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        // Any other code throws; e.g. byValue(3) reports "00000003", and X_509 itself prints
        // "X.509(0x01)".
        throw new IllegalArgumentException(String.format("Can't find CertificateType by value: %08x", value));
    }
}
