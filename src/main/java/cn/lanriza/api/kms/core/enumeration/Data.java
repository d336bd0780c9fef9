/*
 * Names data-level cryptographic functions such as encrypt, hash and sign, each with a display
 * string and a code from 1 to 7 in declaration order.
 */
package cn.lanriza.api.kms.core.enumeration;

import cn.lanriza.api.kms.core.Enumeration;

public enum Data implements Enumeration {

    Decrypt("Decrypt", 0x00000001),
    Encrypt("Encrypt", 0x00000002),
    Hash("Hash", 0x00000003),
    MAC_MAC_Data("MAC MAC Data", 0x00000004),
    RNG_Retrieve("RNG Retrieve", 0x00000005),
    Sign_Signature_Data("Sign Signature Data", 0x00000006),
    Signature_Verify("Signature Verify", 0x00000007),
    ;
    final String name;
    final int value;

    Data(String name, int value) {
        this.name = name;
        this.value = value;
    }
}
