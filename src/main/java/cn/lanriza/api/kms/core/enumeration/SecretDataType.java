/*
 * Classifies secret data as a password (code 1) or a seed (code 2), each with a display string.
 */
package cn.lanriza.api.kms.core.enumeration;

import cn.lanriza.api.kms.core.Enumeration;

public enum SecretDataType implements Enumeration {

    Password("Password", 0x00000001),
    Seed("Seed", 0x00000002),
    ;
    final String name;
    final int value;

    SecretDataType(String name, int value) {
        this.name = name;
        this.value = value;
    }
}
