/*
 * Maps the two group-member modes, Fresh and Default, to display names and the codes 0x01 and
 * 0x02; byValue resolves a code to its constant and toString shows both.
 */
package cn.lanriza.api.kmip.enumeration;

public enum ObjectGroupMember implements Enumeration {
    Group_Member_Fresh("Group Member Fresh", 0x01),
    Group_Member_Default("Group Member Default", 0x02);

    private final String name;
    private final int value;

    private ObjectGroupMember(String name, int value) {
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
        // Group_Member_Default prints as "Group Member Default(0x02)".
        return String.format("%s(0x%02x)", this.name, this.value);
    }

    /**
     * Scans values() in declaration order; codes other than 1 and 2 throw
     * IllegalArgumentException.
     */
    public static ObjectGroupMember byValue(int value) {
        for (ObjectGroupMember item : values()) {
            if (item.value == value) {
                return item;
            }
        }

        throw new IllegalArgumentException(String.format("Can't find AlternativeNameTypeEnum by value: %08x", value));
    }
}
