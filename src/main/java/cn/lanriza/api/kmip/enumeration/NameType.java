/*
 * Maps the two name types to display names and the integer codes 0x01 and 0x02, with byValue
 * turning a code back into its constant.
 */
package cn.lanriza.api.kmip.enumeration;

public enum NameType implements Enumeration {

    Uninterpreted_Text_String("Uninterpreted Text String", 0x01),
    URI("URI", 0x02);

    private final String name;
    private final int value;

    private NameType(String name, int value) {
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
        // Pads the code to eight hex digits, so URI prints as "URI(0x00000002)".
        return String.format("%s(0x%08x)", this.name, this.value);
    }

    /**
     * Only codes 1 and 2 resolve; any other code, including 0, throws IllegalArgumentException.
     */
    public static NameType byValue(int value) {
        for (NameType item : values()) {
            if (item.value == value) {
                return item;
            }
        }

        throw new IllegalArgumentException(String.format("Can't find AlternativeNameTypeEnum by value: %08x", value));
    }
}
