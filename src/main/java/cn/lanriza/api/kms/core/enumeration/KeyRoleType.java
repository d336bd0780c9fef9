package cn.lanriza.api.kms.core.enumeration;

import cn.lanriza.api.kms.core.Enumeration;

/**
 * Lists key role types, each with a display string identical to its identifier and a code from
 * 0x01 to 0x18 (24) in declaration order, so value equals ordinal() plus one for every entry.
 */
public enum KeyRoleType implements Enumeration {

    BDK("BDK", 0x00000001),
    CVK("CVK", 0x00000002),
    DEK("DEK", 0x00000003),
    MKAC("MKAC", 0x00000004),
    MKSMC("MKSMC", 0x00000005),
    MKSMI("MKSMI", 0x00000006),
    MKDAC("MKDAC", 0x00000007),
    MKDN("MKDN", 0x00000008),
    MKCP("MKCP", 0x00000009),
    MKOTH("MKOTH", 0x0000000A),
    KEK("KEK", 0x0000000B),
    MAC16609("MAC16609", 0x0000000C),
    MAC97971("MAC97971", 0x0000000D),
    MAC97972("MAC97972", 0x0000000E),
    MAC97973("MAC97973", 0x0000000F),
    MAC97974("MAC97974", 0x00000010),
    MAC97975("MAC97975", 0x00000011),
    ZPK("ZPK", 0x00000012),
    PVKIBM("PVKIBM", 0x00000013),
    PVKPVV("PVKPVV", 0x00000014),
    PVKOTH("PVKOTH", 0x00000015),
    DUKPT("DUKPT", 0x00000016),
    IV("IV", 0x00000017),
    TRKBK("TRKBK", 0x00000018),
    ;
    /**
     * Display string, which in this enum always equals name(), unlike in several sibling enums.
     */
    final String name;
    final int value;

    KeyRoleType(String name, int value) {
        this.name = name;
        this.value = value;
    }
}
