/*
 * Holds the key format codes 0x01 through 0x17, each paired with a display name. getName returns
 * the label, for example "PKCS#1" for the constant PKCS1. toString adds the code to the label,
 * giving "PKCS#1(0x03)". byValue walks values() in declaration order and returns the first match,
 * so a duplicated code would hide the later constant.
 */
package cn.lanriza.api.kmip.enumeration;

public enum KeyFormatType implements Enumeration {
    Raw("Raw", 0x01),
    Opaque("Opaque", 0x02),
    PKCS1("PKCS#1", 0x03),
    PKCS8("PKCS#8", 0x04),
    X509("X.509", 0x05),
    ECPrivateKey("ECPrivateKey", 0x06),
    Transparent_Symmetric_Key("Transparent Symmetric Key", 0x07),
    Transparent_DSA_Private_Key("Transparent DSA Private Key", 0x08),
    Transparent_DSA_Public_Key("Transparent DSA Public Key", 0x09),
    Transparent_RSA_Private_Key("Transparent RSA Private Key", 0x0A),
    Transparent_RSA_Public_Key("Transparent RSA Public Key", 0x0B),
    Transparent_DH_Private_Key("Transparent DH Private Key", 0x0C),
    Transparent_DH_Public_Key("Transparent DH Public Key", 0x0D),
    Transparent_ECDSA_Private_Key("Transparent ECDSA Private Key", 0x0E),
    Transparent_ECDSA_Public_Key("Transparent ECDSA Public Key", 0x0F),
    Transparent_ECDH_Private_Key("Transparent ECDH Private Key", 0x10),
    Transparent_ECDH_Public_Key("Transparent ECDH Public Key", 0x11),
    Transparent_ECMQV_Private_Key("Transparent ECMQV Private Key", 0x12),
    Transparent_ECMQV_Public_Key("Transparent ECMQV Public Key", 0x13),
    Transparent_EC_Private_Key("Transparent EC Private Key", 0x14),
    Transparent_EC_Public_Key("Transparent EC Public Key", 0x15),
    PKCS12("PKCS#12", 0x16),
    PKCS10("PKCS#10", 0x17);

    private final String name;
    private final int value;

    KeyFormatType(String name, int value) {
        this.name = name;
        this.value = value;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public int getValue() {
        return value;
    }

    @Override
    public String toString() {
        // "%02x" sets a minimum width, not a maximum, so it would still print a code above 0xFF in
        // full. Every code here fits in two digits, up to 0x17.
        return String.format("%s(0x%02x)", name, value);
    }

    public static KeyFormatType byValue(int value) {
        for (KeyFormatType item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        // A code with no constant throws rather than returning null; byValue(0x18), for example,
        // fails with a message ending in 00000018.
        throw new IllegalArgumentException(String.format("Can't find KeyFormatType by value: %08x", value));
    }
}
