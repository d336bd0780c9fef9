/*
 * Maps key format constants to display strings and integer codes. The codes have a gap, so value
 * cannot be derived from ordinal() across the whole list.
 */
package cn.lanriza.api.kms.core.enumeration;

import cn.lanriza.api.kms.core.Enumeration;

public enum KeyFormatType implements Enumeration {

    Raw("Raw", 0x00000001),
    Opaque("Opaque", 0x00000002),
    /**
     * Display strings use "#" and "." where identifiers cannot, as in PKCS#1 and X.509.
     */
    PKCS1("PKCS#1", 0x00000003),
    PKCS8("PKCS#8", 0x00000004),
    X509("X.509", 0x00000005),
    ECPrivateKey("ECPrivateKey", 0x00000006),
    Transparent_Symmetric_Key("Transparent Symmetric Key", 0x00000007),
    Transparent_DSA_Private_Key("Transparent DSA Private Key", 0x00000008),
    Transparent_DSA_Public_Key("Transparent DSA Public Key", 0x00000009),
    Transparent_RSA_Private_Key("Transparent RSA Private Key", 0x0000000A),
    Transparent_RSA_Public_Key("Transparent RSA Public Key", 0x0000000B),
    Transparent_DH_Private_Key("Transparent DH Private Key", 0x0000000C),
    Transparent_DH_Public_Key("Transparent DH Public Key", 0x0000000D),
    /**
     * Codes jump from 0x0D to 0x14 here: Transparent_EC_Private_Key has ordinal 13 but value 20,
     * and each later constant keeps that offset of 7.
     */
    Transparent_EC_Private_Key("Transparent EC Private Key", 0x00000014),
    Transparent_EC_Public_Key("Transparent EC Public Key", 0x00000015),
    PKCS12("PKCS#12", 0x00000016),
    PKCS10("PKCS#10", 0x00000017),
    ;
    final String name;
    final int value;

    KeyFormatType(String name, int value) {
        this.name = name;
        this.value = value;
    }
}
