/*
 * Lists EC public key compression forms: uncompressed, X9.62 compressed over prime or
 * characteristic-2 fields, and X9.62 hybrid, with codes 1 to 4. Each display string is the
 * identifier with spaces, and with X9_62 written as X9.62.
 */
package cn.lanriza.api.kms.core.enumeration;

import cn.lanriza.api.kms.core.Enumeration;

public enum KeyCompressionType implements Enumeration {

    EC_Public_Key_Type_Uncompressed("EC Public Key Type Uncompressed", 0x00000001),
    EC_Public_Key_Type_X9_62_Compressed_Prime("EC Public Key Type X9.62 Compressed Prime", 0x00000002),
    EC_Public_Key_Type_X9_62_Compressed_Char2("EC Public Key Type X9.62 Compressed Char2", 0x00000003),
    EC_Public_Key_Type_X9_62_Hybrid("EC Public Key Type X9.62 Hybrid", 0x00000004),
    ;
    final String name;
    final int value;

    KeyCompressionType(String name, int value) {
        this.name = name;
        this.value = value;
    }
}
