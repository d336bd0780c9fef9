/*
 * Maps each cryptographic algorithm constant to a display string and an integer code. Standard
 * entries run without gaps from 0x01 (DES) to 0x38 (Ed448), so for those the code equals ordinal()
 * plus one. The two vendor entries at the end break that rule, so a code must be read from value
 * and not derived from ordinal().
 */
package cn.lanriza.api.kms.core.enumeration;

import cn.lanriza.api.kms.core.Enumeration;

/**
 * SM2_GM and SM4_GM are vendor codes outside the KMIP range, the same as in kmip.enumeration.
 */
public enum CryptographicAlgorithm implements Enumeration {

    DES("DES", 0x00000001),
    DESede("3DES", 0x00000002),
    AES("AES", 0x00000003),
    RSA("RSA", 0x00000004),
    DSA("DSA", 0x00000005),
    ECDSA("ECDSA", 0x00000006),
    HMAC_SHA1("HMAC-SHA1", 0x00000007),
    HMAC_SHA224("HMAC-SHA224", 0x00000008),
    HMAC_SHA256("HMAC-SHA256", 0x00000009),
    HMAC_SHA384("HMAC-SHA384", 0x0000000A),
    HMAC_SHA512("HMAC-SHA512", 0x0000000B),
    HMAC_MD5("HMAC-MD5", 0x0000000C),
    DH("DH", 0x0000000D),
    ECDH("ECDH", 0x0000000E),
    ECMQV("ECMQV", 0x0000000F),
    Blowfish("Blowfish", 0x00000010),
    Camellia("Camellia", 0x00000011),
    CAST5("CAST5", 0x00000012),
    IDEA("IDEA", 0x00000013),
    MARS("MARS", 0x00000014),
    RC2("RC2", 0x00000015),
    RC4("RC4", 0x00000016),
    RC5("RC5", 0x00000017),
    SKIPJACK("SKIPJACK", 0x00000018),
    Twofish("Twofish", 0x00000019),
    EC("EC", 0x0000001A),
    One_Time_Pad("One Time Pad", 0x0000001B),
    ChaCha20("ChaCha20", 0x0000001C),
    Poly1305("Poly1305", 0x0000001D),
    ChaCha20Poly1305("ChaCha20Poly1305", 0x0000001E),
    SHA3_224("SHA3-224", 0x0000001F),
    SHA3_256("SHA3-256", 0x00000020),
    SHA3_384("SHA3-384", 0x00000021),
    SHA3_512("SHA3-512", 0x00000022),
    HMAC_SHA3_224("HMAC-SHA3-224", 0x00000023),
    HMAC_SHA3_256("HMAC-SHA3-256", 0x00000024),
    HMAC_SHA3_384("HMAC-SHA3-384", 0x00000025),
    HMAC_SHA3_512("HMAC-SHA3-512", 0x00000026),
    SHAKE_128("SHAKE-128", 0x00000027),
    SHAKE_256("SHAKE-256", 0x00000028),
    ARIA("ARIA", 0x00000029),
    SEED("SEED", 0x0000002A),
    SM2("SM2", 0x0000002B),
    SM3("SM3", 0x0000002C),
    SM4("SM4", 0x0000002D),
    GOST_R_34_10_2012("GOST R 34.10-2012", 0x0000002E),
    GOST_R_34_11_2012("GOST R 34.11-2012", 0x0000002F),
    GOST_R_34_13_2015("GOST R 34.13-2015", 0x00000030),
    GOST_28147_89("GOST 28147-89", 0x00000031),
    XMSS("XMSS", 0x00000032),
    SPHINCS_256("SPHINCS-256", 0x00000033),
    McEliece("McEliece", 0x00000034),
    McEliece_6960119("McEliece-6960119", 0x00000035),
    McEliece_8192128("McEliece-8192128", 0x00000036),
    Ed25519("Ed25519", 0x00000037),
    Ed448("Ed448", 0x00000038),
    /**
     * SM4_GM shares the display string "SM4" with SM4 (0x2D), and SM2_GM shares "SM2" with SM2
     * (0x2B), so only value tells each pair apart; 0x1004 is 4100 and 0x1045 is 4165.
     */
    SM4_GM("SM4", 0x00001004),
    SM2_GM("SM2", 0x00001045),
    ;
    /**
     * Display string, separate from the identifier that name() returns: for DESede, name() gives
     * "DESede" while this field holds "3DES".
     */
    final String name;
    /**
     * Integer code, distinct for every constant here, unlike the display string.
     */
    final int value;

    CryptographicAlgorithm(String name, int value) {
        this.name = name;
        this.value = value;
    }
}
