/*
 * Block cipher modes with codes 0x01 to 0x12. Each constant stores a display name next to its
 * code. Where Java identifiers cannot hold the punctuation, the name field keeps it: CBC_MAC is
 * "CBC-MAC" and X9_102_AESKW is "X9.102 AESKW".
 */
package cn.lanriza.api.kms.core.enumeration;

import cn.lanriza.api.kms.core.Enumeration;

public enum BlockCipherMode implements Enumeration {

    CBC("CBC", 0x00000001),
    ECB("ECB", 0x00000002),
    PCBC("PCBC", 0x00000003),
    CFB("CFB", 0x00000004),
    OFB("OFB", 0x00000005),
    CTR("CTR", 0x00000006),
    CMAC("CMAC", 0x00000007),
    CCM("CCM", 0x00000008),
    GCM("GCM", 0x00000009),
    CBC_MAC("CBC-MAC", 0x0000000A),
    XTS("XTS", 0x0000000B),
    AESKeyWrapPadding("AESKeyWrapPadding", 0x0000000C),
    NISTKeyWrap("NISTKeyWrap", 0x0000000D),
    X9_102_AESKW("X9.102 AESKW", 0x0000000E),
    X9_102_TDKW("X9.102 TDKW", 0x0000000F),
    X9_102_AKW1("X9.102 AKW1", 0x00000010),
    X9_102_AKW2("X9.102 AKW2", 0x00000011),
    AEAD("AEAD", 0x00000012),
    ;
    final String name;
    final int value;

    BlockCipherMode(String name, int value) {
        this.name = name;
        this.value = value;
    }
}
