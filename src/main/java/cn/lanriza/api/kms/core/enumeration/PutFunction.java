/*
 * Distinguishes a new put (code 1) from a replacing put (code 2), each with a display string.
 */
package cn.lanriza.api.kms.core.enumeration;

import cn.lanriza.api.kms.core.Enumeration;

public enum PutFunction implements Enumeration {

    New("New", 0x00000001),
    Replace("Replace", 0x00000002),
    ;
    final String name;
    final int value;

    PutFunction(String name, int value) {
        this.name = name;
        this.value = value;
    }
}
