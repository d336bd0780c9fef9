/*
 * Names where and how a key is protected, as bit flags with one bit per constant from 0x1 to
 * 0x2000. Several protections can be OR-ed into a single int, and each keeps its display text
 * alongside.
 */
package cn.lanriza.api.kms.core.mask;

import cn.lanriza.api.kms.core.Enumeration;

/**
 * One distinct bit per constant, so several flags OR into one mask.
 */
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
    Same_Jurisdiction("Same Jurisdiction", 0x00002000),
    ;
    /**
     * Readable label; Enum.name() still returns the constant, e.g. "On_System" against "On
     * System".
     */
    final String name;
    final int value;

    ProtectionStorageMask(String name, int value) {
        this.name = name;
        this.value = value;
    }
}
