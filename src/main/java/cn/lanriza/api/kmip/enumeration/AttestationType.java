/*
 * KMIP attestation types with display names and wire codes 0x01 to 0x03. byValue maps a code back
 * to its constant by linear scan.
 */
package cn.lanriza.api.kmip.enumeration;

public enum AttestationType implements Enumeration {
    TPM_Quote("TPM Quote", 0x01),
    TCG_Integrity_Report("TCG Integrity Report", 0x02),
    SAML_Assertion("SAML Assertion", 0x03);

    private final String name;
    private final int value;

    AttestationType(String name, int value) {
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

    public static AttestationType byValue(int value) {
        for (AttestationType item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        // Codes outside 0x01 to 0x03 throw; e.g. byValue(4) reports "00000004".
        throw new IllegalArgumentException(String.format("Can't find AttestationType by value: %08x", value));
    }
}
