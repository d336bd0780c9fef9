/*
 * KMIP digital signature algorithms with display names and wire codes 0x01 to 0x13, plus one code
 * far above that range. byValue scans values() in order and returns the constant with the given
 * code. toString uses a two-digit minimum width, so standard codes print two digits while the high
 * code prints all four.
 */
package cn.lanriza.api.kmip.enumeration;

/**
 * SM3_with_SM2_GM is a vendor code outside the KMIP range.
 */
public enum DigitalSignatureAlgorithm implements Enumeration {
    /**
     * Codes run without gaps from 0x01 here to 0x13 at SHA3_512_with_RSA.
     */
    MD2_with_RSA("MD2 with RSA Encryption", 0x01),
    MD5_with_RSA("MD5 with RSA Encryption", 0x02),
    SHA_1_with_RSA("SHA-1 with RSA Encryption", 0x03),
    SHA_224_with_RSA("SHA-224 with RSA Encryption", 0x04),
    SHA_256_with_RSA("SHA-256 with RSA Encryption", 0x05),
    SHA_384_with_RSA("SHA-384 with RSA Encryption", 0x06),
    SHA_512_with_RSA("SHA-512 with RSA Encryption", 0x07),
    RSASSA_PSS("RSASSA-PSS", 0x08),
    DSA_with_SHA_1("DSA with SHA-1", 0x09),
    DSA_with_SHA224("DSA with SHA224", 0x0A),
    DSA_with_SHA256("DSA with SHA256", 0x0B),
    ECDSA_with_SHA_1("ECDSA with SHA-1", 0x0C),
    ECDSA_with_SHA224("ECDSA with SHA224", 0x0D),
    ECDSA_with_SHA256("ECDSA with SHA256", 0x0E),
    ECDSA_with_SHA384("ECDSA with SHA384", 0x0F),
    ECDSA_with_SHA512("ECDSA with SHA512", 0x10),
    SHA3_256_with_RSA("SHA3-256 with RSA Encryption", 0x11),
    SHA3_384_with_RSA("SHA3-384 with RSA Encryption", 0x12),
    SHA3_512_with_RSA("SHA3-512 with RSA Encryption", 0x13),
    /**
     * byValue(0x1047) resolves to this constant, and toString prints "SM3 with SM2(0x1047)"
     * because %02x is only a minimum width.
     */
    SM3_with_SM2_GM("SM3 with SM2", 0x1047);

    private final String name;
    private final int value;

    DigitalSignatureAlgorithm(String name, int value) {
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

    public static DigitalSignatureAlgorithm byValue(int value) {
        for (DigitalSignatureAlgorithm item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        // Codes from 0x14 to 0x1046 are not listed and throw; e.g. byValue(0x14) reports
        // "00000014".
        throw new IllegalArgumentException(String.format("Can't find DigitalSignatureAlgorithm by value: %08x", value));
    }
}
