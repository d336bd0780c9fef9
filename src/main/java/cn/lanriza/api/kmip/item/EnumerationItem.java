/*
 * Wraps an integer code as a tagged enumeration item. It buffers the 8-byte integer encoding with
 * length 4 and resolves the code to an Enumeration through the enum class bound to the tag. The
 * Object constructor normalises its input through IntegerItem.convert, so an Enumeration, a
 * number, a string or a byte array all reach the same path.
 */
package cn.lanriza.api.kmip.item;

import cn.lanriza.api.kmip.enumeration.Enumeration;
import cn.lanriza.api.kmip.enumeration.Tag;
import cn.lanriza.api.kmip.enumeration.Type;

import java.lang.reflect.Method;

public final class EnumerationItem extends Item {
    private final Enumeration value;

    public static EnumerationItem create(Tag tag, Object value) {
        // The factory returns null for a null value, since both constructors need a code.
        if (value == null) return null;
        return new EnumerationItem(tag, value);
    }

    public EnumerationItem(Tag tag, Object value) {
        this(tag, IntegerItem.convert(value));
    }

    public EnumerationItem(Tag tag, Integer code) {
        super(tag, Type.Enumeration);
        this.length = 4;
        byte[] encodedValue = IntegerItem.encodeValue(code);
        encode.write(encodedValue, 0, encodedValue.length);

        Class<?> clazz = tag.getClazz();
        if (clazz == null) {
            // No enum class bound to the tag: keep the raw code
            this.value = new Enumeration() {
                @Override
                public String getName() {
                    return "Undefined";
                }

                @Override
                public int getValue() {
                    return code;
                }

                @Override
                public String toString() {
                    // A code of 5 prints as Undefined(0x00000005).
                    return String.format("%s(0x%08x)", getName(), getValue());
                }
            };
        } else {
            try {
                // The bound class must offer a public static byValue(int). A missing method, an
                // exception thrown by byValue, or a result that is not an Enumeration all end in
                // an IllegalStateException.
                Method method = clazz.getMethod("byValue", int.class);
                this.value = (Enumeration) method.invoke(null, code);
            } catch (Exception e) {
                throw new IllegalStateException("Resolver enum value [" + code + "] to [" + clazz.getSimpleName() + "] failed", e);
            }
        }
    }

    @Override
    public Enumeration getValue() {
        return value;
    }

    @Override
    public String print(String prefix) {
        return String.format("%s%s(%s/%s): %s\n",
                prefix,
                getTag().getName(),
                getType().getName(),
                getLength(),
                getTag().isSecure() ? "******" : value);
    }

}
