/*
 * Adjustment kinds Increment, Decrement and Negate with codes 1 to 3. Each constant keeps its
 * display name and code in package-private final fields.
 */
package cn.lanriza.api.kms.core.enumeration;

import cn.lanriza.api.kms.core.Enumeration;

public enum AdjustmentType implements Enumeration {

    Increment("Increment", 0x00000001),
    Decrement("Decrement", 0x00000002),
    Negate("Negate", 0x00000003),
    ;
    final String name;
    final int value;

    AdjustmentType(String name, int value) {
        this.name = name;
        this.value = value;
    }
}
