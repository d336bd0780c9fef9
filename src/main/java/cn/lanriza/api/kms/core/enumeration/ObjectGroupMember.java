/*
 * Chooses between a fresh group member (code 1) and the default group member (code 2), each with a
 * display string.
 */
package cn.lanriza.api.kms.core.enumeration;

import cn.lanriza.api.kms.core.Enumeration;

public enum ObjectGroupMember implements Enumeration {

    Group_Member_Fresh("Group Member Fresh", 0x00000001),
    Group_Member_Default("Group Member Default", 0x00000002),
    ;
    final String name;
    final int value;

    ObjectGroupMember(String name, int value) {
        this.name = name;
        this.value = value;
    }
}
