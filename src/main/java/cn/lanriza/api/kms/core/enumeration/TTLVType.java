/*
 * Maps item type tags to display names and one-byte codes 0x00 to 0x0B, with Undefined at 0.
 */
package cn.lanriza.api.kms.core.enumeration;

import cn.lanriza.api.kms.core.Enumeration;

public enum TTLVType implements Enumeration {

    Undefined("Undefined", 0x00),
    Structure("Structure", 0x01),
    /**
     * Inside this enum, an expression like Integer.valueOf resolves to this constant, not
     * java.lang.Integer.
     */
    Integer("Integer", 0x02),
    Long_Integer("Long Integer", 0x03),
    Big_Integer("Big Integer", 0x04),
    Enumeration("Enumeration", 0x05),
    Boolean("Boolean", 0x06),
    Text_String("Text String", 0x07),
    Byte_String("Byte String", 0x08),
    DateTime("Date Time", 0x09),
    Interval("Interval", 0x0A),
    DateTime_Extended("Date Time Extended", 0x0B),

    ;
    final String name;
    final int value;

    TTLVType(String name, int value) {
        this.name = name;
        this.value = value;
    }
}
