/*
 * Maps conformance profile names to display names and integer codes in the range 0x0104 to 0x012C,
 * so byValue can decode a code into its constant and getValue can supply the code to encode. The
 * codes are not contiguous: 0x0118 through 0x011B have no constant, and nothing below 0x0104 is
 * defined. toString pairs each name with its code for display.
 */
package cn.lanriza.api.kmip.enumeration;

public enum ProfileName implements Enumeration {
    Complete_Server_Basic("Complete Server Basic", 0x0104),
    Complete_Server_TLS_v1_2("Complete Server TLS v1.2", 0x0105),
    Tape_Library_Client("Tape Library Client", 0x0106),
    Tape_Library_Server("Tape Library Server", 0x0107),
    Symmetric_Key_Lifecycle_Client("Symmetric Key Lifecycle Client", 0x0108),
    Symmetric_Key_Lifecycle_Server("Symmetric Key Lifecycle Server", 0x0109),
    Asymmetric_Key_Lifecycle_Client("Asymmetric Key Lifecycle Client", 0x010A),
    Asymmetric_Key_Lifecycle_Server("Asymmetric Key Lifecycle Server", 0x010B),
    Basic_Cryptographic_Client("Basic Cryptographic Client", 0x010C),
    Basic_Cryptographic_Server("Basic Cryptographic Server", 0x010D),
    Advanced_Cryptographic_Client("Advanced Cryptographic Client", 0x010E),
    Advanced_Cryptographic_Server("Advanced Cryptographic Server", 0x010F),
    RNG_Cryptographic_Client("RNG Cryptographic Client", 0x0110),
    RNG_Cryptographic_Server("RNG Cryptographic Server", 0x0111),
    Basic_Symmetric_Key_Foundry_Client("Basic Symmetric Key Foundry Client", 0x0112),
    Intermediate_Symmetric_Key_Foundry_Client("Intermediate Symmetric Key Foundry Client", 0x0113),
    Advanced_Symmetric_Key_Foundry_Client("Advanced Symmetric Key Foundry Client", 0x0114),
    Symmetric_Key_Foundry_Server("Symmetric Key Foundry Server", 0x0115),
    Opaque_Managed_Object_Store_Client("Opaque Managed Object Store Client", 0x0116),
    Opaque_Managed_Object_Store_Server("Opaque Managed Object Store Server", 0x0117),
    Storage_Array_with_Self_Encrypting_Drive_Client("Storage Array with Self Encrypting Drive Client", 0x011C),
    Storage_Array_with_Self_Encrypting_Drive_Server("Storage Array with Self Encrypting Drive Server", 0x011D),
    HTTPS_Client("HTTPS Client", 0x011E),
    HTTPS_Server("HTTPS Server", 0x011F),
    JSON_Client("JSON Client", 0x0120),
    JSON_Server("JSON Server", 0x0121),
    XML_Client("XML Client", 0x0122),
    XML_Server("XML Server", 0x0123),
    AES_XTS_Client("AES XTS Client", 0x0124),
    AES_XTS_Server("AES XTS Server", 0x0125),
    Quantum_Safe_Client("Quantum Safe Client", 0x0126),
    Quantum_Safe_Server("Quantum Safe Server", 0x0127),
    PKCS_11_Client("PKCS#11 Client", 0x0128),
    PKCS_11_Server("PKCS#11 Server", 0x0129),
    Baseline_Client("Baseline Client", 0x012A),
    Baseline_Server("Baseline Server", 0x012B),
    Complete_Server("Complete Server", 0x012C);

    private final String name;
    /**
     * Codes exceed one byte; HTTPS_Client is 0x011E, which is 286 in decimal, and narrowing it to
     * a byte would leave only 0x1E.
     */
    private final int value;

    private ProfileName(String name, int value) {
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
        // %02x sets only a minimum width and adds no leading zero here, so Complete_Server_Basic
        // prints as "Complete Server Basic(0x104)".
        return String.format("%s(0x%02x)", this.name, this.value);
    }

    /**
     * Linear scan over all 37 constants. Codes in the gap 0x0118..0x011B, and small codes such as
     * 0x01, throw IllegalArgumentException.
     */
    public static ProfileName byValue(int value) {
        for (ProfileName item : values()) {
            if (item.value == value) {
                return item;
            }
        }

        throw new IllegalArgumentException(String.format("Can't find AlternativeNameTypeEnum by value: %08x", value));
    }
}
