/*
 * Maps hash algorithm constants to a display string and an integer code; codes 0x01 to 0x11 follow
 * declaration order, while SM3_GM uses a vendor code.
 */
package cn.lanriza.api.kms.core.enumeration;

import cn.lanriza.api.kms.core.Enumeration;

/**
 * SM3_GM is a vendor code outside the KMIP range, the same as in kmip.enumeration.
 */
public enum HashingAlgorithm implements Enumeration {

    MD2("MD2", 0x00000001),
    MD4("MD4", 0x00000002),
    MD5("MD5", 0x00000003),
    SHA_1("SHA-1", 0x00000004),
    SHA_224("SHA-224", 0x00000005),
    SHA_256("SHA-256", 0x00000006),
    SHA_384("SHA-384", 0x00000007),
    SHA_512("SHA-512", 0x00000008),
    RIPEMD_160("RIPEMD-160", 0x00000009),
    Tiger("Tiger", 0x0000000A),
    Whirlpool("Whirlpool", 0x0000000B),
    /**
     * Display strings here contain a slash, as in "SHA-512/224", which the constant identifier
     * cannot hold.
     */
    SHA_512_224("SHA-512/224", 0x0000000C),
    SHA_512_256("SHA-512/256", 0x0000000D),
    SHA3_224("SHA3-224", 0x0000000E),
    SHA3_256("SHA3-256", 0x0000000F),
    SHA3_384("SHA3-384", 0x00000010),
    SHA3_512("SHA3-512", 0x00000011),
    /**
     * 0x1046 is 4166, and the display string "SM3" matches CryptographicAlgorithm.SM3, so the name
     * alone does not say which enum it came from.
     */
    SM3_GM("SM3", 0x00001046),
    ;
    final String name;
    final int value;

    HashingAlgorithm(String name, int value) {
        this.name = name;
        this.value = value;
    }
}
