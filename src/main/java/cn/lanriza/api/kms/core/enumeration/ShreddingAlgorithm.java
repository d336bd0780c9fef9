/*
 * Lists shredding algorithm choices (unspecified, cryptographic and unsupported), each with a
 * display string and a code from 1 to 3.
 */
package cn.lanriza.api.kms.core.enumeration;

import cn.lanriza.api.kms.core.Enumeration;

public enum ShreddingAlgorithm implements Enumeration {

    Unspecified("Unspecified", 0x00000001),
    Cryptographic("Cryptographic", 0x00000002),
    Unsupported("Unsupported", 0x00000003),
    ;
    final String name;
    final int value;

    ShreddingAlgorithm(String name, int value) {
        this.name = name;
        this.value = value;
    }
}
