/*
 * Pairs each signature algorithm constant with a display string and an integer code. Codes 0x01 to
 * 0x13 run without gaps in declaration order, so for those value equals ordinal() plus one, and
 * the final vendor entry does not follow that pattern.
 */
package cn.lanriza.api.kms.core.enumeration;

import cn.lanriza.api.kms.core.Enumeration;

/**
 * SM3_with_SM2_GM is a vendor code outside the KMIP range, the same as in kmip.enumeration.
 */
public enum DigitalSignatureAlgorithm implements Enumeration {

    MD2_with_RSA_Encryption("MD2 with RSA Encryption", 0x00000001),
    MD5_with_RSA_Encryption("MD5 with RSA Encryption", 0x00000002),
    SHA_1_with_RSA_Encryption("SHA-1 with RSA Encryption", 0x00000003),
    SHA_224_with_RSA_Encryption("SHA-224 with RSA Encryption", 0x00000004),
    SHA_256_with_RSA_Encryption("SHA-256 with RSA Encryption", 0x00000005),
    SHA_384_with_RSA_Encryption("SHA-384 with RSA Encryption", 0x00000006),
    SHA_512_with_RSA_Encryption("SHA-512 with RSA Encryption", 0x00000007),
    RSASSA_PSS("RSASSA-PSS", 0x00000008),
    DSA_with_SHA_1("DSA with SHA-1", 0x00000009),
    /**
     * Hyphenation in the display strings is not uniform, as in "DSA with SHA-1" but "DSA with
     * SHA224", so matching on text needs the exact string.
     */
    DSA_with_SHA224("DSA with SHA224", 0x0000000A),
    DSA_with_SHA256("DSA with SHA256", 0x0000000B),
    ECDSA_with_SHA_1("ECDSA with SHA-1", 0x0000000C),
    ECDSA_with_SHA224("ECDSA with SHA224", 0x0000000D),
    ECDSA_with_SHA256("ECDSA with SHA256", 0x0000000E),
    ECDSA_with_SHA384("ECDSA with SHA384", 0x0000000F),
    ECDSA_with_SHA512("ECDSA with SHA512", 0x00000010),
    SHA3_256_with_RSA_Encryption("SHA3-256 with RSA Encryption", 0x00000011),
    SHA3_384_with_RSA_Encryption("SHA3-384 with RSA Encryption", 0x00000012),
    SHA3_512_with_RSA_Encryption("SHA3-512 with RSA Encryption", 0x00000013),
    /**
     * 0x1047 is 4167, one above the SM3_GM code 0x1046 in HashingAlgorithm.
     */
    SM3_with_SM2_GM("SM3 with SM2", 0x00001047),
    ;
    final String name;
    final int value;

    DigitalSignatureAlgorithm(String name, int value) {
        this.name = name;
        this.value = value;
    }
}
