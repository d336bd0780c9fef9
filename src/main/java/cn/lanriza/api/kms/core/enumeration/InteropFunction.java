/*
 * Names the interop functions Begin, End and Reset, each with a display string and a code from 1
 * to 3.
 */
package cn.lanriza.api.kms.core.enumeration;

import cn.lanriza.api.kms.core.Enumeration;

public enum InteropFunction implements Enumeration {

    Begin("Begin", 0x00000001),
    End("End", 0x00000002),
    Reset("Reset", 0x00000003),
    ;
    final String name;
    final int value;

    InteropFunction(String name, int value) {
        this.name = name;
        this.value = value;
    }
}
