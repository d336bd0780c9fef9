/*
 * Maps the three RNG instantiation modes to display names and the codes 0x01 to 0x03, with byValue
 * resolving a code to its constant.
 */
package cn.lanriza.api.kmip.enumeration;

public enum RNGMode implements Enumeration {
    Unspecified("Unspecified", 0x01),
    Shared_Instantiation("Shared Instantiation", 0x02),
    Non_Shared_Instantiation("Non-Shared Instantiation", 0x03);

    private final String name;
    private final int value;

    private RNGMode(String name, int value) {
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
        // Shared_Instantiation prints as "Shared Instantiation(0x02)".
        return String.format("%s(0x%02x)", this.name, this.value);
    }

    /**
     * Codes other than 1, 2 and 3 throw IllegalArgumentException; Unspecified is not used as a
     * fallback.
     */
    public static RNGMode byValue(int value) {
        for (RNGMode item : values()) {
            if (item.value == value) {
                return item;
            }
        }

        throw new IllegalArgumentException(String.format("Can't find AlternativeNameTypeEnum by value: %08x", value));
    }
}
