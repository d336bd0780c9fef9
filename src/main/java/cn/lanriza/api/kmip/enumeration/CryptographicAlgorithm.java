/*
 * KMIP cryptographic algorithms with display names and wire codes: 0x01 to 0x38 in sequence, then
 * two codes far above that range. byValue scans values() in order and returns the single constant
 * with the given code. toString pads the code to at least four hex digits so that both ranges
 * print alike.
 */
package cn.lanriza.api.kmip.enumeration;

/**
 * SM2_GM and SM4_GM are vendor codes outside the KMIP range; the KMIP SM2, SM3 and SM4 codes
 * (0x2B to 0x2D) stay beside them.
 */
public enum CryptographicAlgorithm implements Enumeration {
    DES("DES", 0x01),
    /**
     * The display name differs from the constant name: DESede shows as "3DES".
     */
    DESede("3DES", 0x02),
    AES("AES", 0x03),
    RSA("RSA", 0x04),
    DSA("DSA", 0x05),
    ECDSA("ECDSA", 0x06),
    HMAC_SHA1("HMAC-SHA1", 0x07),
    HMAC_SHA224("HMAC-SHA224", 0x08),
    HMAC_SHA256("HMAC-SHA256", 0x09),
    HMAC_SHA384("HMAC-SHA384", 0x0A),
    HMAC_SHA512("HMAC-SHA512", 0x0B),
    HMAC_MD5("HMAC-MD5", 0x0C),
    DH("DH", 0x0D),
    ECDH("ECDH", 0x0E),
    ECMQV("ECMQV", 0x0F),
    Blowfish("Blowfish", 0x10),
    Camellia("Camellia", 0x11),
    CAST5("CAST5", 0x12),
    IDEA("IDEA", 0x13),
    MARS("MARS", 0x14),
    RC2("RC2", 0x15),
    RC4("RC4", 0x16),
    RC5("RC5", 0x17),
    SKIPJACK("SKIPJACK", 0x18),
    Twofish("Twofish", 0x19),
    EC("EC", 0x1A),
    One_Time_Pad("One Time Pad", 0x1B),
    ChaCha20("ChaCha20", 0x1C),
    Poly1305("Poly1305", 0x1D),
    ChaCha20Poly1305("ChaCha20Poly1305", 0x1E),
    SHA3_224("SHA3-224", 0x1F),
    SHA3_256("SHA3-256", 0x20),
    SHA3_384("SHA3-384", 0x21),
    SHA3_512("SHA3-512", 0x22),
    HMAC_SHA3_224("HMAC-SHA3-224", 0x23),
    HMAC_SHA3_256("HMAC-SHA3-256", 0x24),
    HMAC_SHA3_384("HMAC-SHA3-384", 0x25),
    HMAC_SHA3_512("HMAC-SHA3-512", 0x26),
    SHAKE_128("SHAKE-128", 0x27),
    SHAKE_256("SHAKE-256", 0x28),
    ARIA("ARIA", 0x29),
    SEED("SEED", 0x2A),
    /**
     * SM2 here and SM2_GM below share the display name "SM2", as SM4 and SM4_GM share "SM4", so
     * getName cannot tell them apart; compare the constant or getValue instead.
     */
    SM2("SM2", 0x2B),
    SM3("SM3", 0x2C),
    SM4("SM4", 0x2D),
    GOST_R_34_10_2012("GOST R 34.10-2012", 0x2E),
    GOST_R_34_11_2012("GOST R 34.11-2012", 0x2F),
    GOST_R_34_13_2015("GOST R 34.13-2015", 0x30),
    GOST_28147_89("GOST 28147-89", 0x31),
    XMSS("XMSS", 0x32),
    SPHINCS_256("SPHINCS-256", 0x33),
    McEliece("McEliece", 0x34),
    McEliece_6960119("McEliece-6960119", 0x35),
    McEliece_8192128("McEliece-8192128", 0x36),
    Ed25519("Ed25519", 0x37),
    Ed448("Ed448", 0x38),
    /**
     * byValue(0x1004) returns SM4_GM and byValue(0x2D) returns SM4; each code maps to exactly one
     * constant.
     */
    SM4_GM("SM4", 0x1004),
    SM2_GM("SM2", 0x1045);

    private final String name;
    private final int value;

    CryptographicAlgorithm(String name, int value) {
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
        // Four hex digits keep both ranges aligned: AES prints "AES(0x0003)" and SM2_GM prints
        // "SM2(0x1045)".
        return String.format("%s(0x%04x)", name, value);
    }

    public static CryptographicAlgorithm byValue(int value) {
        for (CryptographicAlgorithm item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        // Codes between 0x39 and 0x1003 are not listed and throw; e.g. byValue(0x39) reports
        // "00000039".
        throw new IllegalArgumentException(String.format("Can't find CryptographicAlgorithm by value: %08x", value));
    }
}
