/*
 * Gives result statuses, and unlike the sibling enums its codes start at 0, so Success is 0 and
 * failed, pending and undone are 1 to 3.
 */
package cn.lanriza.api.kms.core.enumeration;

import cn.lanriza.api.kms.core.Enumeration;

public enum ResultStatus implements Enumeration {

    Success("Success", 0x00000000),
    Operation_Failed("Operation Failed", 0x00000001),
    Operation_Pending("Operation Pending", 0x00000002),
    Operation_Undone("Operation Undone", 0x00000003),
    ;
    final String name;
    final int value;

    ResultStatus(String name, int value) {
        this.name = name;
        this.value = value;
    }
}
