/*
 * Lists the query functions, each with a display string and a code from 0x01 to 0x0E (14) in
 * declaration order, so value equals ordinal() plus one for every entry.
 */
package cn.lanriza.api.kms.core.enumeration;

import cn.lanriza.api.kms.core.Enumeration;

public enum QueryFunction implements Enumeration {

    /**
     * Each display string is the identifier with underscores replaced by spaces, so
     * Query_Server_Information becomes "Query Server Information".
     */
    Query_Operations("Query Operations", 0x00000001),
    Query_Objects("Query Objects", 0x00000002),
    Query_Server_Information("Query Server Information", 0x00000003),
    Query_Application_Namespaces("Query Application Namespaces", 0x00000004),
    Query_Extension_List("Query Extension List", 0x00000005),
    Query_Extension_Map("Query Extension Map", 0x00000006),
    Query_Attestation_Types("Query Attestation Types", 0x00000007),
    Query_RNGs("Query RNGs", 0x00000008),
    Query_Validations("Query Validations", 0x00000009),
    Query_Profiles("Query Profiles", 0x0000000A),
    Query_Capabilities("Query Capabilities", 0x0000000B),
    Query_Client_Registration_Methods("Query Client Registration Methods", 0x0000000C),
    Query_Defaults_Information("Query Defaults Information", 0x0000000D),
    Query_Storage_Protection_Masks("Query Storage Protection Masks", 0x0000000E),
    ;
    /**
     * Display string, while name() returns the identifier with its underscores.
     */
    final String name;
    final int value;

    QueryFunction(String name, int value) {
        this.name = name;
        this.value = value;
    }
}
