/*
 * Turns a value into the list of Enumeration constants that make up a bit mask, using the
 * Enumeration class given at construction.
 */
package cn.lanriza.api.kms.core.convert;

import cn.lanriza.api.kms.core.Enumeration;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

public class Object2BitMask implements TypeConverter<List<Enumeration>> {
    private final static Object2Integer converter = new Object2Integer();
    private final Class<? extends Enumeration> clazz;


    public Object2BitMask(Class<? extends Enumeration> clazz) {
        this.clazz = Objects.requireNonNull(clazz, "Enumeration class cannot be null");
    }

    @Override
    public List<Enumeration> convert(Object o) {
        // Single bit with Enumeration
        if (o instanceof Enumeration) {
            return Collections.singletonList((Enumeration) o);
        }

        // Multiple bit with Collection
        if (o instanceof Collection) {
            Collection<?> collection = (Collection<?>) o;
            // Elements that are not Enumeration are dropped; order follows the collection's
            // iteration.
            return collection.stream()
                    .filter(item -> item instanceof Enumeration)
                    .map(item -> (Enumeration) item)
                    .collect(Collectors.toList());
        }

        // Anything else goes through Object2Integer and is split into its set bits from lowest to
        // highest; e.g. 5 yields the entries for 1 and 4 in that order, and 0 yields an empty
        // list.
        Integer value = converter.convert(o);
        List<Enumeration> masks = new ArrayList<>();
        for (int i = 0; i < 32; i++) {
            int bit = value & (1 << i);
            if (bit != 0) {
                // Each set bit is looked up as a single-bit value; a bit with no constant in clazz
                // still appears, as an anonymous entry named Undefined that carries the bit value.
                Enumeration enumeration = Enumeration.fromValue(clazz, bit).orElseGet(() -> new Enumeration() {
                    @Override
                    public String getName() {
                        return "Undefined";
                    }

                    @Override
                    public int getValue() {
                        return bit;
                    }
                });

                masks.add(enumeration);
            }
        }

        return masks;
    }
}
