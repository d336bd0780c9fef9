/*
 * Client registration methods with codes 1 to 5. The display names keep the hyphens that the
 * constant names cannot contain, for example "Server Pre-Generated" for Server_Pre_Generated.
 */
package cn.lanriza.api.kms.core.enumeration;

import cn.lanriza.api.kms.core.Enumeration;

public enum ClientRegistrationMethod implements Enumeration {

    Unspecified("Unspecified", 0x00000001),
    Server_Pre_Generated("Server Pre-Generated", 0x00000002),
    Server_On_Demand("Server On-Demand", 0x00000003),
    Client_Generated("Client Generated", 0x00000004),
    Client_Registered("Client Registered", 0x00000005),
    ;
    final String name;
    final int value;

    ClientRegistrationMethod(String name, int value) {
        this.name = name;
        this.value = value;
    }
}
