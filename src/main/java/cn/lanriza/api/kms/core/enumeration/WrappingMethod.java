/*
 * Lists key wrapping methods with display strings and codes from 1 to 5; codes 3 and 4 differ only
 * in whether encryption or MAC/sign is applied first.
 */
package cn.lanriza.api.kms.core.enumeration;

import cn.lanriza.api.kms.core.Enumeration;

public enum WrappingMethod implements Enumeration {

    Encrypt("Encrypt", 0x00000001),
    MAC_sign("MAC/sign", 0x00000002),
    Encrypt_then_MAC_sign("Encrypt then MAC/sign", 0x00000003),
    MAC_sign_then_encrypt("MAC/sign then encrypt", 0x00000004),
    TR_31("TR-31", 0x00000005),
    ;
    final String name;
    final int value;

    WrappingMethod(String name, int value) {
        this.name = name;
        this.value = value;
    }
}
