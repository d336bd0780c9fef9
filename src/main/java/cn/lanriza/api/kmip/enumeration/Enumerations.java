package cn.lanriza.api.kmip.enumeration;

import java.util.ArrayList;
import java.util.List;

public final class Enumerations {

    private Enumerations() {
    }

    /**
     * ORs the codes of the given bit constants into one mask.
     */
    public static int mask(Enumeration... values) {
        int mask = 0;
        for (Enumeration value : values) {
            mask |= value.getValue();
        }
        return mask;
    }

    /**
     * Returns the constants of the enumeration class whose bits are set in the mask.
     */
    public static List<Enumeration> unmask(int mask, Class<?> clazz) {
        List<Enumeration> values = new ArrayList<>();
        for (Object constant : clazz.getEnumConstants()) {
            Enumeration value = (Enumeration) constant;
            if ((mask & value.getValue()) != 0) {
                values.add(value);
            }
        }
        return values;
    }
}
