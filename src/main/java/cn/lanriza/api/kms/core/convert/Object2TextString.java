/*
 * Strings pass through unchanged, byte arrays are decoded as UTF-8, and any other value becomes
 * its toString.
 */
package cn.lanriza.api.kms.core.convert;

import java.nio.charset.StandardCharsets;

public class Object2TextString implements TypeConverter<String> {
    @Override
    public String convert(Object value) {
        if (value instanceof String) {
            return (String) value;
        } else if (value instanceof byte[]) {
            return new String((byte[]) value, StandardCharsets.UTF_8);
        } else {
            return value.toString();
        }
    }
}
