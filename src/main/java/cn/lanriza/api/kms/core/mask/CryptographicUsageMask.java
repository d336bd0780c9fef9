/*
 * Lists key usage permissions as named bit flags. Each constant pairs a display name with its own
 * single bit, from 0x1 up to 0x800000, so a set of usages fits in one int by OR-ing the values.
 */
package cn.lanriza.api.kms.core.mask;

import cn.lanriza.api.kms.core.Enumeration;

/**
 * One distinct bit per constant, so several flags OR into one mask.
 */
public enum CryptographicUsageMask implements Enumeration {

    /**
     * Bits combine by OR: Sign plus Encrypt gives 0x1 | 0x4 = 0x5, and (mask & 0x4) != 0 reads
     * Encrypt back out.
     */
    Sign("Sign", 0x00000001),
    Verify("Verify", 0x00000002),
    Encrypt("Encrypt", 0x00000004),
    Decrypt("Decrypt", 0x00000008),
    Wrap_Key("Wrap Key", 0x00000010),
    Unwrap_Key("Unwrap Key", 0x00000020),
    Export("Export", 0x00000040),
    MAC_Generate("MAC Generate", 0x00000080),
    MAC_Verify("MAC Verify", 0x00000100),
    Derive_Key("Derive Key", 0x00000200),
    Content_Commitment("Content Commitment", 0x00000400),
    Key_Agreement("Key Agreement", 0x00000800),
    Certificate_Sign("Certificate Sign", 0x00001000),
    CRL_Sign("CRL Sign", 0x00002000),
    Generate_Cryptogram("Generate Cryptogram", 0x00004000),
    Validate_Cryptogram("Validate Cryptogram", 0x00008000),
    Translate_Encrypt("Translate Encrypt", 0x00010000),
    Translate_Decrypt("Translate Decrypt", 0x00020000),
    Translate_Wrap("Translate Wrap", 0x00040000),
    Translate_Unwrap("Translate Unwrap", 0x00080000),
    Authenticate("Authenticate", 0x00100000),
    Unrestricted("Unrestricted", 0x00200000),
    FPE_Encrypt("FPE Encrypt", 0x00400000),
    FPE_Decrypt("FPE Decrypt", 0x00800000),
    ;
    /**
     * Display text with spaces, distinct from Enum.name(): Wrap_Key.name() returns "Wrap_Key"
     * while this field holds "Wrap Key".
     */
    final String name;
    final int value;

    CryptographicUsageMask(String name, int value) {
        this.name = name;
        this.value = value;
    }
}
