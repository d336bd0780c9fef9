/*
 * Shared behavior for enum types that carry a name and an integer value. The default methods read
 * private fields named name and value by reflection, and the static helpers scan an enum class's
 * constants for a match on either one. The required variants turn a missing match into
 * IllegalArgumentException.
 */
package cn.lanriza.api.kms.core;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Objects;
import java.util.Optional;

public interface Enumeration {
    default String getName() {
        try {
            // getDeclaredField looks only at the runtime class itself. A missing field, a null
            // name or an access failure all surface as RuntimeException.
            final Field nameField = this.getClass().getDeclaredField("name");
            nameField.setAccessible(true);
            return nameField.get(this).toString();
        } catch (Exception e) {
            throw new RuntimeException("Get enum name failed", e);
        }
    }

    default int getValue() {
        try {
            final Field valueField = this.getClass().getDeclaredField("value");
            valueField.setAccessible(true);
            return valueField.getInt(this);
        } catch (Exception e) {
            throw new RuntimeException("Get enum value failed", e);
        }
    }

    static Optional<Enumeration> fromName(Class<? extends Enumeration> clazz, String name) {
        // getEnumConstants returns null for a class that is not an enum, which makes Arrays.stream
        // throw NullPointerException. If several constants share a name, findAny may return any of
        // them.
        return Arrays.stream((Enumeration[]) clazz.getEnumConstants())
                .filter(e -> Objects.equals(e.getName(), name))
                .findAny();
    }

    static Enumeration requiredFromName(Class<? extends Enumeration> clazz, String name) {
        return fromName(clazz, name)
                .orElseThrow(() -> new IllegalArgumentException(clazz + " cannot contains name " + name));
    }

    static Optional<Enumeration> fromValue(Class<? extends Enumeration> clazz, int value) {
        // Matches on getValue, so each constant is read by reflection on every lookup; the same
        // null and duplicate rules as fromName apply.
        return Arrays.stream((Enumeration[]) clazz.getEnumConstants())
                .filter(e -> Objects.equals(e.getValue(), value))
                .findAny();
    }

    static Enumeration requiredFromValue(Class<? extends Enumeration> clazz, int value) {
        return fromValue(clazz, value)
                .orElseThrow(() -> new IllegalArgumentException(clazz + " cannot contains value " + value));
    }
}
