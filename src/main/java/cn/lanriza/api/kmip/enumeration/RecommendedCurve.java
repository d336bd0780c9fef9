/*
 * Maps elliptic curves to display names and integer codes, so a curve code read from a message
 * resolves to a constant through byValue and a constant yields its code through getValue. Codes
 * run without gaps from 0x0000 for UNDEFINED to 0x0046 for CURVE448, then jump to 0x1045 for
 * SM2_GM, whose display name is "SM2". toString pairs each name with its code.
 */
package cn.lanriza.api.kmip.enumeration;

public enum RecommendedCurve implements Enumeration {
    /**
     * UNDEFINED holds code 0, so byValue(0) returns it instead of throwing, unlike NameType or
     * ObjectType, whose codes start at 1.
     */
    UNDEFINED("UNDEFINED", 0x0000),
    P_192("P-192", 0x0001),
    K_163("K-163", 0x0002),
    B_163("B-163", 0x0003),
    P_224("P-224", 0x0004),
    K_233("K-233", 0x0005),
    B_233("B-233", 0x0006),
    P_256("P-256", 0x0007),
    K_283("K-283", 0x0008),
    B_283("B-283", 0x0009),
    P_384("P-384", 0x000A),
    K_409("K-409", 0x000B),
    B_409("B-409", 0x000C),
    P_521("P-521", 0x000D),
    K_571("K-571", 0x000E),
    B_571("B-571", 0x000F),
    SECP112R1("SECP112R1", 0x0010),
    SECP112R2("SECP112R2", 0x0011),
    SECP128R1("SECP128R1", 0x0012),
    SECP128R2("SECP128R2", 0x0013),
    SECP160K1("SECP160K1", 0x0014),
    SECP160R1("SECP160R1", 0x0015),
    SECP160R2("SECP160R2", 0x0016),
    SECP192K1("SECP192K1", 0x0017),
    SECP224K1("SECP224K1", 0x0018),
    SECP256K1("SECP256K1", 0x0019),
    SECT113R1("SECT113R1", 0x001A),
    SECT113R2("SECT113R2", 0x001B),
    SECT131R1("SECT131R1", 0x001C),
    SECT131R2("SECT131R2", 0x001D),
    SECT163R1("SECT163R1", 0x001E),
    SECT193R1("SECT193R1", 0x001F),
    SECT193R2("SECT193R2", 0x0020),
    SECT239K1("SECT239K1", 0x0021),
    ANSIX9P192V2("ANSIX9P192V2", 0x0022),
    ANSIX9P192V3("ANSIX9P192V3", 0x0023),
    ANSIX9P239V1("ANSIX9P239V1", 0x0024),
    ANSIX9P239V2("ANSIX9P239V2", 0x0025),
    ANSIX9P239V3("ANSIX9P239V3", 0x0026),
    ANSIX9C2PNB163V1("ANSIX9C2PNB163V1", 0x0027),
    ANSIX9C2PNB163V2("ANSIX9C2PNB163V2", 0x0028),
    ANSIX9C2PNB163V3("ANSIX9C2PNB163V3", 0x0029),
    ANSIX9C2PNB176V1("ANSIX9C2PNB176V1", 0x002A),
    ANSIX9C2TNB191V1("ANSIX9C2TNB191V1", 0x002B),
    ANSIX9C2TNB191V2("ANSIX9C2TNB191V2", 0x002C),
    ANSIX9C2TNB191V3("ANSIX9C2TNB191V3", 0x002D),
    ANSIX9C2PNB208W1("ANSIX9C2PNB208W1", 0x002E),
    ANSIX9C2TNB239V1("ANSIX9C2TNB239V1", 0x002F),
    ANSIX9C2TNB239V2("ANSIX9C2TNB239V2", 0x0030),
    ANSIX9C2TNB239V3("ANSIX9C2TNB239V3", 0x0031),
    ANSIX9C2PNB272W1("ANSIX9C2PNB272W1", 0x0032),
    ANSIX9C2PNB304W1("ANSIX9C2PNB304W1", 0x0033),
    ANSIX9C2TNB359V1("ANSIX9C2TNB359V1", 0x0034),
    ANSIX9C2PNB368W1("ANSIX9C2PNB368W1", 0x0035),
    ANSIX9C2TNB431R1("ANSIX9C2TNB431R1", 0x0036),
    BRAINPOOLP160R1("BRAINPOOLP160R1", 0x0037),
    BRAINPOOLP160T1("BRAINPOOLP160T1", 0x0038),
    BRAINPOOLP192R1("BRAINPOOLP192R1", 0x0039),
    BRAINPOOLP192T1("BRAINPOOLP192T1", 0x003A),
    BRAINPOOLP224R1("BRAINPOOLP224R1", 0x003B),
    BRAINPOOLP224T1("BRAINPOOLP224T1", 0x003C),
    BRAINPOOLP256R1("BRAINPOOLP256R1", 0x003D),
    BRAINPOOLP256T1("BRAINPOOLP256T1", 0x003E),
    BRAINPOOLP320R1("BRAINPOOLP320R1", 0x003F),
    BRAINPOOLP320T1("BRAINPOOLP320T1", 0x0040),
    BRAINPOOLP384R1("BRAINPOOLP384R1", 0x0041),
    BRAINPOOLP384T1("BRAINPOOLP384T1", 0x0042),
    BRAINPOOLP512R1("BRAINPOOLP512R1", 0x0043),
    BRAINPOOLP512T1("BRAINPOOLP512T1", 0x0044),
    CURVE25519("CURVE25519", 0x0045),
    CURVE448("CURVE448", 0x0046),
    /**
     * Its code, 0x1045 (4165 in decimal), sits outside the 0x0000..0x0046 block. A table indexed
     * by code would need 4166 slots to hold it, while byValue's linear scan has no such limit.
     */
    SM2_GM("SM2", 0x1045);

    private final String name;
    private final int value;

    private RecommendedCurve(String name, int value) {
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
        // %02x is only a minimum width, so P_256 prints as "P-256(0x07)" but SM2_GM prints as
        // "SM2(0x1045)".
        return String.format("%s(0x%02x)", this.name, this.value);
    }

    /**
     * Scans all 72 constants. For example, byValue(0x0007) returns P_256, while 0x0047 or any
     * other code not listed throws IllegalArgumentException.
     */
    public static RecommendedCurve byValue(int value) {
        for (RecommendedCurve item : values()) {
            if (item.value == value) {
                return item;
            }
        }

        throw new IllegalArgumentException(String.format("Can't find AlternativeNameTypeEnum by value: %08x", value));
    }
}
