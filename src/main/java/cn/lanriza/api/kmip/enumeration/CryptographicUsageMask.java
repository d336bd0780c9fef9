/*
 * KMIP cryptographic usage flags, 24 constants each holding one bit from 0x01 up to 0x800000.
 * Single constants resolve through byValue, while combined masks are built and split with
 * Enumerations.mask and unmask. toString shows the full eight-digit bit pattern.
 */
package cn.lanriza.api.kmip.enumeration;

/**
 * Each constant is a single bit; Enumerations.mask and unmask combine and split them.
 */
@Mask
public enum CryptographicUsageMask implements Enumeration {
    Sign("Sign", 0x01),
    Verify("Verify", 0x02),
    Encrypt("Encrypt", 0x04),
    Decrypt("Decrypt", 0x08),
    Wrap_Key("Wrap Key", 0x10),
    Unwrap_Key("Unwrap Key", 0x20),
    Export("Export", 0x40),
    MAC_Generate("MAC Generate", 0x80),
    MAC_Verify("MAC Verify", 0x100),
    Derive_Key("Derive Key", 0x200),
    Content_Commitment("Content Commitment", 0x400),
    Key_Agreement("Key Agreement", 0x800),
    Certificate_Sign("Certificate Sign", 0x1000),
    CRL_Sign("CRL Sign", 0x2000),
    Generate_Cryptogram("Generate Cryptogram", 0x4000),
    Validate_Cryptogram("Validate Cryptogram", 0x8000),
    Translate_Encrypt("Translate Encrypt", 0x10000),
    Translate_Decrypt("Translate Decrypt", 0x20000),
    Translate_Wrap("Translate Wrap", 0x40000),
    Translate_Unwrap("Translate Unwrap", 0x80000),
    Authenticate("Authenticate", 0x100000),
    Unrestricted("Unrestricted", 0x200000),
    FPE_Encrypt("FPE Encrypt", 0x400000),
    FPE_Decrypt("FPE Decrypt", 0x800000);

    private final String name;
    private final int value;

    CryptographicUsageMask(String name, int value) {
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
        // Eight hex digits show the bit position; e.g. Encrypt prints "Encrypt(0x00000004)".
        return String.format("%s(0x%08x)", name, value);
    }

    /**
     * byValue matches only single-bit codes: mask(Encrypt, Decrypt) gives 0x0C, which byValue
     * rejects, while unmask(0x0C, CryptographicUsageMask.class) returns Encrypt and Decrypt.
     */
    public static CryptographicUsageMask byValue(int value) {
        for (CryptographicUsageMask item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        // Combined masks, zero and bits above 0x800000 all throw here; e.g. byValue(0x0C) reports
        // "0000000c".
        throw new IllegalArgumentException(String.format("Can't find CryptographicUsageMask by value: %08x", value));
    }
}
