/*
 * Names conformance profiles, each with a display string and an integer code. Codes start at 0x104
 * (260) and are not contiguous, so value cannot be derived from ordinal() across the whole list.
 * Most profiles come as a Client then Server pair on adjacent codes.
 */
package cn.lanriza.api.kms.core.enumeration;

import cn.lanriza.api.kms.core.Enumeration;

public enum ProfileName implements Enumeration {

    /**
     * The first two entries are server-only profiles on 0x104 and 0x105, and Complete_Server at
     * the end (0x12C) is a separate entry with a shorter display string.
     */
    Complete_Server_Basic("Complete Server Basic", 0x00000104),
    Complete_Server_TLS_v1_2("Complete Server TLS v1.2", 0x00000105),
    Tape_Library_Client("Tape Library Client", 0x00000106),
    Tape_Library_Server("Tape Library Server", 0x00000107),
    Symmetric_Key_Lifecycle_Client("Symmetric Key Lifecycle Client", 0x00000108),
    Symmetric_Key_Lifecycle_Server("Symmetric Key Lifecycle Server", 0x00000109),
    Asymmetric_Key_Lifecycle_Client("Asymmetric Key Lifecycle Client", 0x0000010A),
    Asymmetric_Key_Lifecycle_Server("Asymmetric Key Lifecycle Server", 0x0000010B),
    Basic_Cryptographic_Client("Basic Cryptographic Client", 0x0000010C),
    Basic_Cryptographic_Server("Basic Cryptographic Server", 0x0000010D),
    Advanced_Cryptographic_Client("Advanced Cryptographic Client", 0x0000010E),
    Advanced_Cryptographic_Server("Advanced Cryptographic Server", 0x0000010F),
    RNG_Cryptographic_Client("RNG Cryptographic Client", 0x00000110),
    RNG_Cryptographic_Server("RNG Cryptographic Server", 0x00000111),
    /**
     * The foundry profiles break the pairing, since three client levels (0x112 to 0x114) share one
     * server at 0x115.
     */
    Basic_Symmetric_Key_Foundry_Client("Basic Symmetric Key Foundry Client", 0x00000112),
    Intermediate_Symmetric_Key_Foundry_Client("Intermediate Symmetric Key Foundry Client", 0x00000113),
    Advanced_Symmetric_Key_Foundry_Client("Advanced Symmetric Key Foundry Client", 0x00000114),
    Symmetric_Key_Foundry_Server("Symmetric Key Foundry Server", 0x00000115),
    Opaque_Managed_Object_Store_Client("Opaque Managed Object Store Client", 0x00000116),
    Opaque_Managed_Object_Store_Server("Opaque Managed Object Store Server", 0x00000117),
    /**
     * Codes jump from 0x117 to 0x11C here, leaving 0x118 to 0x11B unused; before this entry value
     * is ordinal() plus 0x104, and from it on value is ordinal() plus 0x108.
     */
    Storage_Array_with_Self_Encrypting_Drive_Client("Storage Array with Self Encrypting Drive Client", 0x0000011C),
    Storage_Array_with_Self_Encrypting_Drive_Server("Storage Array with Self Encrypting Drive Server", 0x0000011D),
    HTTPS_Client("HTTPS Client", 0x0000011E),
    HTTPS_Server("HTTPS Server", 0x0000011F),
    JSON_Client("JSON Client", 0x00000120),
    JSON_Server("JSON Server", 0x00000121),
    XML_Client("XML Client", 0x00000122),
    XML_Server("XML Server", 0x00000123),
    AES_XTS_Client("AES XTS Client", 0x00000124),
    AES_XTS_Server("AES XTS Server", 0x00000125),
    Quantum_Safe_Client("Quantum Safe Client", 0x00000126),
    Quantum_Safe_Server("Quantum Safe Server", 0x00000127),
    /**
     * Display strings spell "PKCS#11" with a "#" where the identifiers use an underscore.
     */
    PKCS_11_Client("PKCS#11 Client", 0x00000128),
    PKCS_11_Server("PKCS#11 Server", 0x00000129),
    Baseline_Client("Baseline Client", 0x0000012A),
    Baseline_Server("Baseline Server", 0x0000012B),
    Complete_Server("Complete Server", 0x0000012C),
    ;
    final String name;
    final int value;

    ProfileName(String name, int value) {
        this.name = name;
        this.value = value;
    }
}
