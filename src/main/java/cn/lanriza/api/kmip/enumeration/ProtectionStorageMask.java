/*
 * Defines storage-protection flags, each a single bit from 0x00000001 to 0x00002000, with display
 * names and a byValue lookup from a code to one flag. The type carries the Mask annotation.
 * byValue resolves only exact single-bit values, so a combined mask has to be split into its bits
 * before lookup.
 */
package cn.lanriza.api.kmip.enumeration;

@Mask
public enum ProtectionStorageMask implements Enumeration {
    Software("Software", 0x00000001),
    Hardware("Hardware", 0x00000002),
    On_Processor("On Processor", 0x00000004),
    On_System("On System", 0x00000008),
    Off_System("Off System", 0x00000010),
    Hypervisor("Hypervisor", 0x00000020),
    Operating_System("Operating System", 0x00000040),
    Container("Container", 0x00000080),
    On_Premises("On Premises", 0x00000100),
    Off_Premises("Off Premises", 0x00000200),
    Self_Managed("Self Managed", 0x00000400),
    Outsourced("Outsourced", 0x00000800),
    Validated("Validated", 0x00001000),
    Same_Jurisdiction("Same Jurisdiction", 0x00002000);

    private final String name;
    private final int value;

    private ProtectionStorageMask(String name, int value) {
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
        // Hardware prints as "Hardware(0x00000002)".
        return String.format("%s(0x%08x)", this.name, this.value);
    }

    /**
     * Compares for equality, not bit overlap: byValue(0x03), which is Software and Hardware
     * combined, throws, and so does 0.
     */
    public static ProtectionStorageMask byValue(int value) {
        for (ProtectionStorageMask item : values()) {
            if (item.value == value) {
                return item;
            }
        }

        throw new IllegalArgumentException(String.format("Can't find CryptographicUsageMask by value: %08x", value));
    }
}
