/*
 * Maps between annotated Java objects, TTLVObject trees and TTLV bytes. Encoding wraps an object
 * whose class or a superclass carries @TTLV in a structure with that tag and turns each non-null
 * annotated field into children through TTLVObjectFactory. Decoding parses bytes into items,
 * checks the class tag, then matches children to annotated fields by tag and converts each value,
 * recursing into nested structures. Annotated field lists are cached per class in a shared
 * concurrent map.
 */
package cn.lanriza.api.kms.core;

import cn.lanriza.api.kms.core.convert.Converter;
import cn.lanriza.api.kms.core.convert.NoneConverter;
import cn.lanriza.api.kms.core.convert.TTLVConversionException;
import cn.lanriza.api.kms.core.enumeration.TTLVType;
import cn.lanriza.api.kms.core.enumeration.Tag;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

public class TTLVObjectMapper {

    /* field cache */
    private static final Map<Class<?>, List<Field>> FIELDS = new ConcurrentHashMap<>();

    public static byte[] encodeToTTLV(Object o) {
        return encode(o).encodeToTTLV();
    }

    public static String encodeToText(Object o) {
        return encode(o).encodeToText("");
    }

    /**
     * Existing items pass through unchanged, and a byte array is parsed as an encoded TTLV item
     * rather than wrapped as a byte string.
     */
    public static TTLVObject encode(Object o) {
        Objects.requireNonNull(o, "Object cannot be null");

        // 1. if o is TTLVObject
        if (o instanceof TTLVObject) {
            return (TTLVObject) o;
        }

        // 2. if o is byte[]
        if (o instanceof byte[]) {
            return decodeTTLV((byte[]) o);
        }

        // A class with no @TTLV on itself or any superclass fails here with NullPointerException.
        TTLV ttlv = getAnnotation(o.getClass());
        Objects.requireNonNull(ttlv, "Not found annotation @TTLV, " +
                "Object " +  o.getClass() + " was not a TTLV Object");

        return new TTLVStructure(ttlv.tag(), encodeFields(o));
    }

    /**
     * Children follow the cached field order, so fields of the class come before those inherited
     * from its superclasses.
     */
    public static List<TTLVObject> encodeFields(Object o) {
        try {
            List<Field> fields = getAnnotatedFields(o.getClass());
            ArrayList<TTLVObject> ttlvObjects = new ArrayList<>();
            for (Field field : fields) {
                field.setAccessible(true);
                TTLV annotation = field.getAnnotation(TTLV.class);
                Object value = field.get(o);
                if (Objects.isNull(value)) {
                    // A null field is omitted unless marked required, which stops encoding with
                    // TTLVSerializationException.
                    if (annotation.required()) {
                        throw new TTLVSerializationException("Tag " + annotation.tag() + " must not be null");
                    }
                    continue;
                }

                // list object
                if (value instanceof Collection) {
                    // Each element becomes its own child with the field's tag, so three values
                    // yield three sibling items and an empty collection yields none.
                    Collection<?> collection = (Collection<?>) value;
                    for (Object object : collection) {
                        ttlvObjects.add(TTLVObjectFactory.createObject(annotation, object));
                    }
                    continue;
                }

                ttlvObjects.add(TTLVObjectFactory.createObject(annotation, value));
            }
            return ttlvObjects;
        } catch (IllegalAccessException e) {
            throw new TTLVSerializationException("Field access error", e);
        }
    }

    /**
     * The bytes must hold exactly one item before it is mapped onto the class.
     */
    public static <T> T decode(byte[] ttlv, Class<T> clazz) {
        return decode(decodeTTLV(ttlv), clazz);
    }

    public static <T> T decode(TTLVObject ttlvObject, Class<T> clazz) {
        Objects.requireNonNull(ttlvObject, "TTLVObject cannot be null");
        Objects.requireNonNull(clazz, "Clazz cannot be null");

        try {

            TTLV objectTTLV = getAnnotation(clazz);

            // 1. check Tag
            if (Objects.nonNull(objectTTLV)) {
                // A structure with a different tag is rejected before any field is touched.
                if (!Objects.equals(ttlvObject.tag(), objectTTLV.tag())) {
                    throw new TTLVDecodeException("Can not decode " + ttlvObject.tag() + " to " + objectTTLV.tag());
                }

                // use converter parse data
                if (Objects.nonNull(objectTTLV.convert()) && objectTTLV.convert() != NoneConverter.class) {
                    // A class-level converter takes the whole item value, so annotated fields are
                    // ignored.
                    return convertValue(ttlvObject.value(), clazz, objectTTLV.convert());
                }
            }

            // 2. decode structure
            // parse annotated fields
            if (ttlvObject instanceof TTLVStructure) {
                // Requires a no-argument constructor, which may be private; without one decoding
                // fails with a wrapped NoSuchMethodException.
                T instance = createInstance(clazz);
                List<Field> fields = getAnnotatedFields(clazz);
                List<TTLVObject> ttlvObjects = ((TTLVStructure) ttlvObject).value();
                for (Field field : fields) {
                    field.setAccessible(true);

                    // The field's value right after construction acts as its default: a required
                    // field missing from the input still passes if an initializer set it.
                    TTLV ttlv = field.getAnnotation(TTLV.class);

                    // default
                    Object defaultValue = field.get(instance);

                    // accept object
                    Optional<?> optional = ttlvObjects.stream()
                            .filter(object -> object.tag() == ttlv.tag())
                            .findAny()
                            .map(object -> object instanceof TTLVStructure && ttlv.convert() == NoneConverter.class
                                    && !field.getType().isInstance(object.value())
                                    // a nested structure decodes into its field's class
                                    ? decode(object, field.getType())
                                    : convertValue(object.value(), field.getType(), ttlv.convert()));
                    // Only one child with the field's tag is used even when the tag repeats; a
                    // child structure whose list value does not fit the field type and has no
                    // converter is decoded recursively into the field's class, everything else
                    // goes through convertValue.
                    if (optional.isPresent()) {
                        field.set(instance, optional.get());
                    } else if (ttlv.required() && Objects.isNull(defaultValue)) {
                        // Thrown inside the try, so callers see it as the cause of a
                        // TTLVDecodeException.
                        throw new TTLVSerializationException(ttlv.tag() + " is required, cannot be null");
                    }
                }

                return instance;
            } else {
                // Scalar value
                return convertValue(ttlvObject.value(), clazz, Objects.isNull(objectTTLV) ? null : objectTTLV.convert());
            }
        } catch (Exception e) {
            // Every failure, tag mismatches included, reaches callers as TTLVDecodeException with
            // the original as cause.
            throw new TTLVDecodeException("Deserialization failed", e);
        }
    }

    /**
     * Decode TTLV.
     *
     * @param ttlv ttlv byte data
     * @return ttlv object
     */
    public static TTLVObject decodeTTLV(byte[] ttlv) {
        ByteBuffer buffer = ByteBuffer.wrap(Objects.requireNonNull(ttlv, "ttlv cannot be null"));
        TTLVObject object = decodeTTLV(buffer);

        // Trailing bytes are an error: 20 bytes holding a 16-byte integer item leave 4 and fail
        // here.
        if (buffer.remaining() > 0) {
            throw new TTLVDecodeException("ttlv has " + buffer.remaining() + " bytes of data remaining");
        }

        return object;
    }

    /**
     * Decode TTLV.
     *
     * @param buffer ttlv
     * @return ttlv object
     */
    public static TTLVObject decodeTTLV(ByteBuffer buffer) {
        int tt = buffer.getInt();
        // The first four bytes hold tag and type: for 0xAABBCCDD the tag code is 0xAABBCC and the
        // type code the low byte 0xDD.
        Tag tag = (Tag) Enumeration.requiredFromValue(Tag.class, (tt >>> 8) & 0xFFFFFF);
        TTLVType type = (TTLVType) Enumeration.requiredFromValue(TTLVType.class, (byte) tt);
        int length = buffer.getInt();
        // Rejects a negative length or one running past the buffer before the value array is
        // allocated.
        if (length < 0 || length > buffer.remaining()) {
            throw new TTLVDecodeException("Invalid ttlv length " + length + ", " + buffer.remaining() + " bytes remaining");
        }

        // skip padding
        int paddedLength = TTLVObject.paddedLength(length);
        // The raw value bytes go to the factory, which converts them by type; decoded items are
        // created with sensitive set to false.
        byte[] value = new byte[length];
        // Padding up to the next multiple of eight is read and discarded so the buffer lands on
        // the next sibling; a 5-byte value skips 3 bytes.
        byte[] padding = new byte[paddedLength - length];
        buffer.get(value);
        buffer.get(padding);

        // create TTLV Object
        return TTLVObjectFactory.createObject(tag, type, false, value);
    }

    /**
     * Get the @TTLV class annotation
     * @return ttlv annotation
     */
    static TTLV getAnnotation(Class<?> clazz) {
        // Walks up the superclass chain and returns the nearest @TTLV, or null when no class in
        // the chain has one.
        Class<?> current = clazz;
        while (current != null) {
            TTLV annotation = current.getAnnotation(TTLV.class);
            if (Objects.nonNull(annotation)) {
                return annotation;
            }
            current = current.getSuperclass();
        }
        return null;
    }

    /**
     * Find the annotated field in the class, including the inheritance relationship
     * @param clazz clazz
     * @return fields
     */
    static List<Field> getAnnotatedFields(Class<?> clazz) {
        // find cache
        if (FIELDS.containsKey(clazz)) {
            // Cached lists are shared by every caller.
            return FIELDS.get(clazz);
        }

        // search all fields
        List<Field> fields = new ArrayList<>();
        // Collects private fields too, the class's own first, then each superclass's.
        Class<?> current = clazz;
        while (current != null) {
            Arrays.stream(current.getDeclaredFields())
                    .filter(f -> f.isAnnotationPresent(TTLV.class))
                    .forEach(fields::add);
            current = current.getSuperclass();
        }

        // cache
        FIELDS.put(clazz, fields);
        return fields;
    }

    static <T> T createInstance(Class<T> clazz) throws NoSuchMethodException, InstantiationException,
            IllegalAccessException, InvocationTargetException {
        Constructor<T> constructor = clazz.getDeclaredConstructor();
        constructor.setAccessible(true);
        return constructor.newInstance();
    }

    static <T> T convertValue(Object o, Class<T> clazz, Class<? extends Converter> convertClazz) {
        try {
            // Tried in order: value already fits the target, explicit converter, default converter
            // for the target class, else unchanged; an Integer value for an Integer field returns
            // as is.
            if (clazz.isAssignableFrom(o.getClass())) {
                return (T) o;
            }

            if (Objects.nonNull(convertClazz) && convertClazz != NoneConverter.class) {
                // A new converter is built through its no-argument constructor on every call.
                Converter converter = createInstance(convertClazz);
                return (T) converter.convert(o);
            }

            if (!Converter.DEFAULT_CONVERT.containsKey(clazz)) {
                // With no converter known for the target, the value goes back unchanged under an
                // unchecked cast.
                return (T) o;
            }

            return (T) Converter.DEFAULT_CONVERT.get(clazz).convert(o);
        } catch (Exception e) {
            throw new TTLVConversionException("Convert " + o.getClass() + " to " + clazz + " failed", e);
        }
    }

}
