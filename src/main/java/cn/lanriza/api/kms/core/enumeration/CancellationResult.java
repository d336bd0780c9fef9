/*
 * Outcomes of a cancellation, with codes 1 to 5. Unable_to_Cancel keeps the spaced display name
 * "Unable to Cancel" in its name field.
 */
package cn.lanriza.api.kms.core.enumeration;

import cn.lanriza.api.kms.core.Enumeration;

public enum CancellationResult implements Enumeration {

    Canceled("Canceled", 0x00000001),
    Unable_to_Cancel("Unable to Cancel", 0x00000002),
    Completed("Completed", 0x00000003),
    Failed("Failed", 0x00000004),
    Unavailable("Unavailable", 0x00000005),
    ;
    final String name;
    final int value;

    CancellationResult(String name, int value) {
        this.name = name;
        this.value = value;
    }
}
