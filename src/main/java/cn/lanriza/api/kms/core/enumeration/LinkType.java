/*
 * Names the kinds of link between managed objects, each with a display string and an integer code.
 * Codes start at 0x101 (257) rather than 1 and run without gaps to 0x10E (270), so value equals
 * ordinal() plus 0x101.
 */
package cn.lanriza.api.kms.core.enumeration;

import cn.lanriza.api.kms.core.Enumeration;

public enum LinkType implements Enumeration {

    Certificate_Link("Certificate Link", 0x00000101),
    Public_Key_Link("Public Key Link", 0x00000102),
    Private_Key_Link("Private Key Link", 0x00000103),
    Derivation_Base_Object_Link("Derivation Base Object Link", 0x00000104),
    Derived_Key_Link("Derived Key Link", 0x00000105),
    Replacement_Object_Link("Replacement Object Link", 0x00000106),
    Replaced_Object_Link("Replaced Object Link", 0x00000107),
    Parent_Link("Parent Link", 0x00000108),
    Child_Link("Child Link", 0x00000109),
    Previous_Link("Previous Link", 0x0000010A),
    Next_Link("Next Link", 0x0000010B),
    /**
     * The PKCS#12 entries carry a "#" in the display string, which the identifier cannot hold.
     */
    PKCS12_Certificate_Link("PKCS#12 Certificate Link", 0x0000010C),
    PKCS12_Password_Link("PKCS#12 Password Link", 0x0000010D),
    Wrapping_Key_Link("Wrapping Key Link", 0x0000010E),
    ;
    final String name;
    final int value;

    LinkType(String name, int value) {
        this.name = name;
        this.value = value;
    }
}
