/*
 * Lists object lifecycle states, each constant holding a display name and a fixed integer code
 * from 1 to 6.
 */
package cn.lanriza.api.kms.core.enumeration;

import cn.lanriza.api.kms.core.Enumeration;

public enum State implements Enumeration {

    Pre_Active("Pre-Active", 0x00000001),
    Active("Active", 0x00000002),
    Deactivated("Deactivated", 0x00000003),
    Compromised("Compromised", 0x00000004),
    Destroyed("Destroyed", 0x00000005),
    /**
     * Holds code 6, distinct from the separate Compromised (4) and Destroyed (5) constants.
     */
    Destroyed_Compromised("Destroyed Compromised", 0x00000006),


    ;
    final String name;
    final int value;

    State(String name, int value) {
        this.name = name;
        this.value = value;
    }

}
