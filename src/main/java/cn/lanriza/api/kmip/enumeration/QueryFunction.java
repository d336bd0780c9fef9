/*
 * Maps query functions to display names and the integer codes 0x01 to 0x0E, one per constant with
 * no gaps. byValue turns a code from a message into its constant, getValue returns the code to
 * send, and toString shows both for display.
 */
package cn.lanriza.api.kmip.enumeration;

public enum QueryFunction implements Enumeration {
    Query_Operations("Query Operations", 0x01),
    Query_Objects("Query Objects", 0x02),
    Query_Server_Information("Query Server Information", 0x03),
    Query_Application_Namespaces("Query Application Namespaces", 0x04),
    Query_Extension_List("Query Extension List", 0x05),
    Query_Extension_Map("Query Extension Map", 0x06),
    Query_Attestation_Types("Query Attestation Types", 0x07),
    Query_RNGs("Query RNGs", 0x08),
    Query_Validations("Query Validations", 0x09),
    Query_Profiles("Query Profiles", 0x0A),
    Query_Capabilities("Query Capabilities", 0x0B),
    Query_Client_Registration_Methods("Query Client Registration Methods", 0x0C),
    Query_Defaults_Information("Query Defaults Information", 0x0D),
    Query_Storage_Protection_Masks("Query Storage Protection Masks", 0x0E);

    private final String name;
    /**
     * This is the code byValue matches. It equals the ordinal plus one for every constant here,
     * but byValue compares this field and does not use the ordinal.
     */
    private final int value;

    private QueryFunction(String name, int value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return this.name;
    }

    public int getValue() {
        return this.value;
    }

    public String toString() {
        // Query_Profiles prints as "Query Profiles(0x0a)".
        return String.format("%s(0x%02x)", this.name, this.value);
    }

    /**
     * Codes outside 1..14, including 0, throw IllegalArgumentException with the code shown as
     * eight hex digits.
     */
    public static QueryFunction byValue(int value) {
        for (QueryFunction item : values()) {
            if (item.value == value) {
                return item;
            }
        }

        throw new IllegalArgumentException(String.format("Can't find AlternativeNameTypeEnum by value: %08x", value));
    }
}
