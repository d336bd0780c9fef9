/*
 * Turns TTLV-annotated Java objects into trees of TTLVStructure nodes by reflection.
 * serialize(Object) takes the tag from the class's TTLV annotation and delegates to serialize(Tag,
 * Object). That method walks the cached list of qualifying fields, skips null values, expands
 * collections element by element and passes each value to convert2Item. convert2Item picks the
 * node type through convert, recursing into serialize for structures and building leaf nodes
 * through TTLVObjectFactory otherwise. Field lists are cached per class in a static concurrent
 * map.
 */
package cn.lanriza.api.kms.core;

import cn.lanriza.api.kms.core.enumeration.TTLVType;
import cn.lanriza.api.kms.core.enumeration.Tag;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.math.BigInteger;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.OffsetTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 序列化Java对象到TTLV
 */
public class TTLVSerializer {
    /**
     * Per-class cache filled lazily by getTTLVAnnotatedFields; the stored lists are handed out as
     * is, so callers must not modify them.
     */
    private static final Map<Class<?>, List<Field>> FIELDS = new ConcurrentHashMap<>();

    /**
     * 序列化TTLV结构
     * <pre>
     *     |- Tag
     *     |- Type
     *     |- Structure
     *          |-  Tag
     *          |-  Type
     *          |-  Value
     * </pre>
     *
     * @param tag    Structure/form tag
     * @param object serialization object
     * @return ttlv structure
     */
    public static TTLVStructure serialize(Tag tag, Object object) {
        Objects.requireNonNull(tag, "Serialization tag cannot be null");
        Objects.requireNonNull(object, "Serialization object cannot be null");

        try {
            Class<?> clazz = object.getClass();
            TTLVStructure structure = new TTLVStructure(tag);

            // The class's own fields come before those of each superclass in turn, and child nodes
            // are added in that same order.
            List<Field> fields = getTTLVAnnotatedFields(clazz);
            // Structure/form/enumeration
            for (Field field : fields) {
                // Lets field.get read private fields; without it the read raises
                // IllegalAccessException, which is wrapped below as TTLVSerializationException.
                field.setAccessible(true);
                // Define in field or field type
                TTLV annotation = Optional.ofNullable(field.getAnnotation(TTLV.class))
                        .orElseGet(() -> field.getType().getAnnotation(TTLV.class));
                // Primitive fields come back boxed, so value.getClass() is never a primitive class
                // here.
                Object value = field.get(object);

                // Skip fields without a value
                if (Objects.isNull(value)) continue;

                // Tested on the runtime value, so each element becomes its own sibling node under
                // this structure in iteration order, and an empty collection adds nothing.
                if (Collection.class.isAssignableFrom(value.getClass())) {
                    Collection<?> list = (Collection<?>) value;
                    list.forEach(item -> {
                        // Redefined annotation from item?
                        TTLV ttlv = Objects.isNull(annotation) ? getAnnotation(item.getClass()) : annotation;
                        convert2Item(structure, ttlv, item);
                    });
                } else {
                    convert2Item(structure, annotation, value);
                }
            }

            return structure;
        } catch (IllegalAccessException e) {
            throw new TTLVSerializationException("Field access error", e);
        }
    }

    /**
     * Convert java object to Item
     *
     * @param item  Parent item
     * @param ttlv  Field annotation
     * @param value Field value
     */
    static void convert2Item(TTLVStructure item, TTLV ttlv, Object value) {
        // An annotation type other than Undefined wins; with Undefined the runtime class decides,
        // e.g. a String becomes Text_String while an unrecognised class becomes Structure and is
        // serialized recursively under the annotation's tag.
        TTLVType type = convert(ttlv.type(), value.getClass());
        if (type == TTLVType.Structure) {
            item.add(serialize(ttlv.tag(), value));
        } else {
            // The annotation's sensitive flag is passed on to the leaf node.
            item.add(TTLVObjectFactory.createObject(ttlv.tag(), type, ttlv.sensitive(), value));
        }
    }

    /**
     * 序列化TTLV结构
     * <pre>
     *     |- Tag
     *     |- Type
     *     |- Structure
     *          |-  Tag
     *          |-  Type
     *          |-  Value
     * </pre>
     *
     * @param o serialization object
     * @return ttlv structure
     */
    public static TTLVStructure serialize(Object o) {
        Objects.requireNonNull(o, "Serialization object cannot be null");

        Class<?> clazz = o.getClass();
        // The annotation may sit on the class or its nearest annotated superclass; a class with
        // neither fails here with NullPointerException.
        TTLV ttlv = Objects.requireNonNull(getAnnotation(clazz), "Class must be annotate TTLV");
        return serialize(ttlv.tag(), o);
    }

    static List<Field> getTTLVAnnotatedFields(Class<?> clazz) {
        if (FIELDS.containsKey(clazz)) return FIELDS.get(clazz);

        List<Field> fields = new ArrayList<>();

        // Walks up to Object, so inherited fields are included after the subclass's own.
        for (Class<?> cls = clazz; cls != null; cls = cls.getSuperclass()) {
            Arrays.stream(cls.getDeclaredFields())
                    .filter(f -> {
                        // A collection qualifies when the field is annotated, or when its single
                        // type argument, or the raw type of a parameterized argument, carries TTLV
                        // directly; e.g. List<Foo> qualifies if Foo is annotated, List<?> does
                        // not.
                        if (Collection.class.isAssignableFrom(f.getType())) {
                            // Field defined annotation
                            if (f.isAnnotationPresent(TTLV.class)) return true;

                            // Generic type or field define annotaion
                            Type genericType = f.getGenericType();
                            if (genericType instanceof ParameterizedType) {
                                ParameterizedType parameterizedType = (ParameterizedType) genericType;
                                Type[] typeArguments = parameterizedType.getActualTypeArguments();
                                if (typeArguments.length == 1) {
                                    Type typeArgument = typeArguments[0];
                                    // Plain element class, e.g. List<Foo>
                                    if (typeArgument instanceof Class) {
                                        return ((Class<?>) typeArgument).isAnnotationPresent(TTLV.class);
                                    }
                                    // Parameterized element, e.g. List<Foo<Bar>>; a wildcard or type variable is not
                                    return typeArgument instanceof ParameterizedType && ((Class<?>) ((ParameterizedType)
                                            typeArgument).getRawType()).isAnnotationPresent(TTLV.class);
                                }
                            }
                            // A raw collection type ends here and is left out.
                            return false;
                        } else {
                            // Field has been annotaion by the TTLV annotation or filed type has the TTLV annotation
                            return (f.isAnnotationPresent(TTLV.class) || Objects.nonNull(getAnnotation(f.getType())));
                        }
                    })
                    .forEach(fields::add);
        }

        // Stored only after the whole class chain is walked, so a cached entry is always a
        // complete list.
        FIELDS.put(clazz, fields);
        return fields;
    }

    /**
     * Get TTLV by parent class
     * @param clazz class
     * @return TTLV
     */
    static TTLV getAnnotation(Class<?> clazz) {
        // Returns the annotation of the class or its nearest annotated superclass, or null when no
        // class in the chain has one.
        for (Class<?> cls = clazz; cls != null; cls = cls.getSuperclass()) {
            TTLV annotation = cls.getAnnotation(TTLV.class);
            if (Objects.nonNull(annotation)) return annotation;
        }
        return null;
    }

    /**
     * Matches by exact class except for Enumeration, which accepts any implementation; so a
     * subclass of Date is not DateTime and falls through to Structure. Primitive classes are
     * matched too, though serialize only passes boxed ones.
     */
    static TTLVType convert(TTLVType nodeType, Class<?> valueType) {
        if (nodeType == TTLVType.Undefined) {
            if (valueType.equals(String.class)) {
                return TTLVType.Text_String;
            } else if (valueType.equals(BigInteger.class)) {
                return TTLVType.Big_Integer;
            } else if (valueType.equals(Integer.class) || valueType.equals(int.class)) {
                return TTLVType.Integer;
            } else if (valueType.equals(Long.class) || valueType.equals(long.class)) {
                return TTLVType.Long_Integer;
            } else if (valueType.equals(Date.class)
                    || valueType.equals(LocalDateTime.class)
                    || valueType.equals(LocalDate.class)
                    || valueType.equals(OffsetDateTime.class)
                    || valueType.equals(OffsetTime.class)
                    || valueType.equals(Instant.class)) {
                return TTLVType.DateTime;
            } else if (valueType.equals(byte[].class)) {
                return TTLVType.Byte_String;
            } else if (valueType.equals(Duration.class)) {
                return TTLVType.Interval;
            } else if (valueType.equals(Boolean.class) || valueType.equals(boolean.class)) {
                return TTLVType.Boolean;
            } else if (Enumeration.class.isAssignableFrom(valueType)) {
                return TTLVType.Enumeration;
            } else {
                // Any other class is treated as a nested structure and serialized field by field.
                return TTLVType.Structure;
            }
        }

        return nodeType;
    }
}
