/*
 * Batch error continuation choices Continue, Stop and Undo with codes 1 to 3, each storing its
 * display name and code.
 */
package cn.lanriza.api.kms.core.enumeration;

import cn.lanriza.api.kms.core.Enumeration;

public enum BatchErrorContinuationOption implements Enumeration {

    Continue("Continue", 0x00000001),
    Stop("Stop", 0x00000002),
    Undo("Undo", 0x00000003),
    ;
    final String name;
    final int value;

    BatchErrorContinuationOption(String name, int value) {
        this.name = name;
        this.value = value;
    }
}
