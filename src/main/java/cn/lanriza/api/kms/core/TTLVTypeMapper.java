package cn.lanriza.api.kms.core;

import cn.lanriza.api.kms.core.enumeration.TTLVType;

import java.math.BigInteger;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * This interface provides mapping between TTLV and Java
 */
public interface TTLVTypeMapper {
    /**
     * Decoding direction. TTLV types not listed here make mappingTTLV2Java throw.
     */
    Map<TTLVType, Class<?>> TTLV2JAVA = new HashMap<TTLVType, Class<?>>() {{
        // What if the binary is too long to interpreted as a Long_Integer or Integer?
        put(TTLVType.Boolean, Boolean.class);
        put(TTLVType.Integer, Integer.class);
        put(TTLVType.Long_Integer, Long.class);
        put(TTLVType.Big_Integer, BigInteger.class);
        // A structure decodes to the list of its child nodes.
        put(TTLVType.Structure, List.class);
        // There is an additional mapping to a specific enumeration type defined in the attribute specifications
        // to which this field is being SET or RETURNED
        put(TTLVType.Enumeration, Enum.class);
        put(TTLVType.Text_String, String.class);
        put(TTLVType.Byte_String, byte[].class);
        put(TTLVType.DateTime, Instant.class);
        // Number of seconds that represents ? So let's Instant instead ZonedDateTime or OffsetDateTime
        put(TTLVType.DateTime_Extended, Instant.class);
        put(TTLVType.Interval, Duration.class);
    }};

    /**
     * Encoding direction, looked up by exact class. mappingJava2TTLV supplies fallbacks for
     * classes not listed.
     */
    Map<Class<?>, TTLVType> JAVA2TTLV = new HashMap<Class<?>, TTLVType>() {{
        put(boolean.class, TTLVType.Boolean);
        put(Boolean.class, TTLVType.Boolean);
        put(int.class, TTLVType.Integer);
        put(Integer.class, TTLVType.Integer);
        put(long.class, TTLVType.Long_Integer);
        put(Long.class, TTLVType.Long_Integer);
        put(BigInteger.class, TTLVType.Big_Integer);
        put(String.class, TTLVType.Text_String);
        put(byte[].class, TTLVType.Byte_String);
        put(Instant.class, TTLVType.DateTime);
        put(Date.class, TTLVType.DateTime);
        put(OffsetDateTime.class, TTLVType.DateTime);
        put(LocalDate.class, TTLVType.DateTime);
        put(LocalDateTime.class, TTLVType.DateTime);
        put(Enum.class, TTLVType.Enumeration);
        put(Enumeration.class, TTLVType.Enumeration);
        put(Collection.class, TTLVType.Structure);
        put(List.class, TTLVType.Structure);
        put(Set.class, TTLVType.Structure);
    }};

    /**
     * Adds or replaces an entry in this shared static map, affecting every later lookup.
     */
    static void registerJava2TTLV(Class<?> java, TTLVType ttlvType) {
        JAVA2TTLV.put(java, ttlvType);
    }

    static Class<?> mappingTTLV2Java(TTLVType type) {
        Class<?> aClass = TTLV2JAVA.get(type);
        if (Objects.isNull(aClass)) {
            // Only the low byte of the type code is shown, in lowercase hex without padding, e.g.
            // 10 gives "0xa".
            throw new IllegalArgumentException("Unsupported TTLV type: 0x" + Integer.toHexString(type.getValue() & 0xff));
        }
        return aClass;
    }

    /**
     * Never returns null. A specific enum class misses the Enum.class key, so it maps to
     * Enumeration only if it implements Enumeration.
     */
    static TTLVType mappingJava2TTLV(Class<?> java) {
        TTLVType ttlvType = JAVA2TTLV.get(java);
        if (Objects.nonNull(ttlvType)) {
            return ttlvType;
        }

        // Try to mapping parent type
        if (Enumeration.class.isAssignableFrom(java)) return TTLVType.Enumeration;
        // Any other unknown class is treated as a structure.
        return TTLVType.Structure;
    }
}
