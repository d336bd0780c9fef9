/*
 * Turns a tag, TTLV type and loosely typed value into the matching TTLVObject subclass. The type
 * selects a converter from a fixed table, the converter coerces the value, whether raw bytes from
 * decoding or a field value from encoding, and a switch on the type builds the item. Integer and
 * enumeration items first consult the tag mappings, so tags bound to enum or mask classes become
 * enumeration or bit-mask items instead.
 */
package cn.lanriza.api.kms.core;

import cn.lanriza.api.kms.core.convert.Object2BitMask;
import cn.lanriza.api.kms.core.convert.Object2Boolean;
import cn.lanriza.api.kms.core.convert.Object2ByteString;
import cn.lanriza.api.kms.core.convert.Object2DateTime;
import cn.lanriza.api.kms.core.convert.Object2Enumeration;
import cn.lanriza.api.kms.core.convert.Object2Integer;
import cn.lanriza.api.kms.core.convert.Object2ListTTLVObject;
import cn.lanriza.api.kms.core.convert.Object2TextString;
import cn.lanriza.api.kms.core.convert.TTLVConversionException;
import cn.lanriza.api.kms.core.convert.TypeConverter;
import cn.lanriza.api.kms.core.enumeration.TTLVType;
import cn.lanriza.api.kms.core.enumeration.Tag;

import java.time.Instant;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

public final class TTLVObjectFactory {

    /**
     * Filled once at class load and only read afterwards; a type missing here is rejected with
     * TTLVConversionException before the switch runs.
     */
    private static final Map<TTLVType, TypeConverter<?>> CONVERTERS = new HashMap<>();

    static {
        CONVERTERS.put(TTLVType.Boolean, new Object2Boolean());
        CONVERTERS.put(TTLVType.Integer, new Object2Integer());
        CONVERTERS.put(TTLVType.Text_String, new Object2TextString());
        CONVERTERS.put(TTLVType.Byte_String, new Object2ByteString());
        CONVERTERS.put(TTLVType.DateTime, new Object2DateTime());
        // Enumerations and masks pick their own converter by tag below.
        CONVERTERS.put(TTLVType.Enumeration, new Object2Integer());
        CONVERTERS.put(TTLVType.Structure, new Object2ListTTLVObject());
    }

    public static TTLVObject createObject(TTLV ttlv, Object value) {
        return createObject(ttlv.tag(), ttlv.type(), ttlv.sensitive(), value);
    }

    public static TTLVObject createObject(Tag tag, TTLVType type, boolean sensitive, Object value) {
        // A null type or value fails at once with NullPointerException, which is why the mapper
        // skips null fields before calling here.
        Objects.requireNonNull(type, "TTLV type cannot be null");
        Objects.requireNonNull(value, "TTLV value cannot be null");

        // TTLV to Node type
        TTLVType ttlvType = type == TTLVType.Undefined ? TTLVTypeMapper.mappingJava2TTLV(value.getClass()) : type;

        // create TTLV Node object
        TypeConverter<?> converter = Optional.ofNullable(CONVERTERS.get(ttlvType))
                                             .orElseThrow(() -> new TTLVConversionException("Cannot convert to node: " + ttlvType));
        // When the given type is Undefined, the type is inferred from the value's Java class
        // before the converter lookup.
        switch (ttlvType) {
            case Boolean:
                return new TTLVBoolean(tag, sensitive, (Boolean) converter.convert(value));
            case Integer: {
                // masks travel as Integer items, read back into their flags
                Class<? extends Enumeration> maskClass = EnumerationTagMapper.mappingTagToMask(tag);
                // A tag bound to a mask class turns an Integer item into a TTLVBitMask whose flags
                // are read from the value.
                if (Objects.nonNull(maskClass)) {
                    return new TTLVBitMask(tag, sensitive, new Object2BitMask(maskClass).convert(value));
                }
                return new TTLVInteger(tag, sensitive, (Integer) converter.convert(value));
            }
            case Text_String:
                return new TTLVTextString(tag, sensitive, (String) converter.convert(value));
            case Byte_String:
                return new TTLVByteString(tag, sensitive, (byte[]) converter.convert(value));
            case DateTime:
                return new TTLVDateTime(tag, sensitive, (Instant) converter.convert(value));
            case Enumeration: {
                // The tag decides the result: an enum class gives TTLVEnumeration, otherwise a
                // mask class gives TTLVBitMask, otherwise the tag cannot be an enumeration.
                Class<? extends Enumeration> enumClass = EnumerationTagMapper.mappingTagToEnum(tag);
                if (Objects.nonNull(enumClass)) {
                    return new TTLVEnumeration(tag, sensitive, new Object2Enumeration(enumClass).convert(value));
                }

                enumClass = EnumerationTagMapper.mappingTagToMask(tag);
                if (Objects.nonNull(enumClass)) {
                    return new TTLVBitMask(tag, sensitive, new Object2BitMask(enumClass).convert(value));
                }

                throw new TTLVConversionException("Cannot convert Tag " + tag + " to enum");
            }
            case Structure:
                // Structures carry no sensitive flag, and the converter must return the list of
                // child items.
                return new TTLVStructure(tag, (List<TTLVObject>) converter.convert(value));
            default:
                throw new TTLVException("Unsupported TTLV type: " + ttlvType);
        }
    }



}
