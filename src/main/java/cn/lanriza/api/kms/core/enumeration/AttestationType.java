/*
 * Attestation types with codes 1 to 3. Each constant keeps a display name, such as "TPM Quote",
 * alongside its integer code.
 */
package cn.lanriza.api.kms.core.enumeration;

import cn.lanriza.api.kms.core.Enumeration;

public enum AttestationType implements Enumeration {

    TPM_Quote("TPM Quote", 0x00000001),
    TCG_Integrity_Report("TCG Integrity Report", 0x00000002),
    SAML_Assertion("SAML Assertion", 0x00000003),
    ;
    final String name;
    final int value;

    AttestationType(String name, int value) {
        this.name = name;
        this.value = value;
    }
}
