/*
 * Kinds of alternative name, with codes 1 to 7. Constants such as X_500_Distinguished_Name keep
 * the punctuated display name, here "X.500 Distinguished Name", in the name field next to the
 * code.
 */
package cn.lanriza.api.kms.core.enumeration;

import cn.lanriza.api.kms.core.Enumeration;

public enum AlternativeNameType implements Enumeration {

    Uninterpreted_Text_String("Uninterpreted Text String", 0x00000001),
    URI("URI", 0x00000002),
    Object_Serial_Number("Object Serial Number", 0x00000003),
    Email_Address("Email Address", 0x00000004),
    DNS_Name("DNS Name", 0x00000005),
    X_500_Distinguished_Name("X.500 Distinguished Name", 0x00000006),
    IP_Address("IP Address", 0x00000007),
    ;
    final String name;
    final int value;

    AlternativeNameType(String name, int value) {
        this.name = name;
        this.value = value;
    }
}
