/*
 * Lists credential kinds, each pairing a display string with a fixed integer code from 1 to 6, and
 * the constants are declared in ascending code order.
 */
package cn.lanriza.api.kms.core.enumeration;

import cn.lanriza.api.kms.core.Enumeration;

public enum CredentialType implements Enumeration {

    Username_and_Password("Username and Password", 0x00000001),
    Device("Device", 0x00000002),
    Attestation("Attestation", 0x00000003),
    One_Time_Password("One Time Password", 0x00000004),
    Hashed_Password("Hashed Password", 0x00000005),
    Ticket("Ticket", 0x00000006),
    ;
    final String name;
    final int value;

    CredentialType(String name, int value) {
        this.name = name;
        this.value = value;
    }
}
