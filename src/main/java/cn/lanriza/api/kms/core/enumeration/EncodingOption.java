/*
 * Holds the two encoding options, no encoding and TTLV encoding, as a display string with integer
 * code 1 or 2.
 */
package cn.lanriza.api.kms.core.enumeration;

import cn.lanriza.api.kms.core.Enumeration;

public enum EncodingOption implements Enumeration {

    No_Encoding("No Encoding", 0x00000001),
    TTLV_Encoding("TTLV Encoding", 0x00000002),
    ;
    final String name;
    final int value;

    EncodingOption(String name, int value) {
        this.name = name;
        this.value = value;
    }
}
