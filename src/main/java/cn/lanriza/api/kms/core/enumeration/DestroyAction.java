/*
 * Enumerates what a destroy action removed, either key material, metadata or both, each either
 * deleted or shredded, plus Unspecified; codes run from 1 to 7 in declaration order.
 */
package cn.lanriza.api.kms.core.enumeration;

import cn.lanriza.api.kms.core.Enumeration;

public enum DestroyAction implements Enumeration {

    Unspecified("Unspecified", 0x00000001),
    Key_Material_Deleted("Key Material Deleted", 0x00000002),
    Key_Material_Shredded("Key Material Shredded", 0x00000003),
    Meta_Data_Deleted("Meta Data Deleted", 0x00000004),
    Meta_Data_Shredded("Meta Data Shredded", 0x00000005),
    Deleted("Deleted", 0x00000006),
    Shredded("Shredded", 0x00000007),
    ;
    final String name;
    final int value;

    DestroyAction(String name, int value) {
        this.name = name;
        this.value = value;
    }
}
