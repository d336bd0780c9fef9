/*
 * Defines a single ticket kind, Login with code 1, stored as a display name and integer pair.
 */
package cn.lanriza.api.kms.core.enumeration;

import cn.lanriza.api.kms.core.Enumeration;

/**
 * This class defines the TicketType {@link Enumeration}.
 */
public enum TicketType implements Enumeration {

    Login("Login", 0x00000001),

    ;

    final String name;
    final int value;

    TicketType(String name, int value) {
        this.name = name;
        this.value = value;
    }

}
