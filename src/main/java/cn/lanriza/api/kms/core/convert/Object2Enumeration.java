/*
 * Resolves a value to a constant of the Enumeration class given at construction.
 */
package cn.lanriza.api.kms.core.convert;

import cn.lanriza.api.kms.core.Enumeration;

import java.util.Objects;

public class Object2Enumeration implements TypeConverter<Enumeration> {
    private final static Object2Integer converter = new Object2Integer();
    private final Class<? extends Enumeration> clazz;

    public Object2Enumeration(Class<? extends Enumeration> clazz) {
        this.clazz = Objects.requireNonNull(clazz, "Enumeration class cannot be null");
    }

    @Override
    public Enumeration convert(Object o) {
        // An Enumeration is returned as is, whichever class it belongs to; other values become an
        // Integer via Object2Integer and are looked up by that number in clazz through
        // requiredFromValue.
        if (o instanceof Enumeration) return (Enumeration) o;
        Integer value = converter.convert(o);
        return Enumeration.requiredFromValue(clazz, value);
    }
}
