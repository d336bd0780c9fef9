/*
 * Distinguishes the client and server endpoint roles, each carrying a display string and an
 * integer code, 1 and 2.
 */
package cn.lanriza.api.kms.core.enumeration;

import cn.lanriza.api.kms.core.Enumeration;

public enum EndpointRole implements Enumeration {

    Client("Client", 0x00000001),
    Server("Server", 0x00000002),
    ;
    final String name;
    final int value;

    EndpointRole(String name, int value) {
        this.name = name;
        this.value = value;
    }
}
