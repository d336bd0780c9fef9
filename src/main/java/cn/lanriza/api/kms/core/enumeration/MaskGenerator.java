/*
 * Holds a single mask generator, MGF1, with code 1 and a display string equal to its identifier.
 */
package cn.lanriza.api.kms.core.enumeration;

import cn.lanriza.api.kms.core.Enumeration;

public enum MaskGenerator implements Enumeration {

    MGF1("MGF1", 0x00000001),
    ;
    final String name;
    final int value;

    MaskGenerator(String name, int value) {
        this.name = name;
        this.value = value;
    }
}
