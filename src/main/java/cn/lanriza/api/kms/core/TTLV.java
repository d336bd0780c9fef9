package cn.lanriza.api.kms.core;

import cn.lanriza.api.kms.core.convert.Converter;
import cn.lanriza.api.kms.core.convert.NoneConverter;
import cn.lanriza.api.kms.core.enumeration.TTLVType;
import cn.lanriza.api.kms.core.enumeration.Tag;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a class as a TTLV structure, or a field as one of its children.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.FIELD})
public @interface TTLV {
    Tag tag();

    /**
     * Undefined infers the type from the Java class of the value.
     */
    TTLVType type() default TTLVType.Undefined;

    /**
     * Masks the value in the text output only.
     */
    boolean sensitive() default false;

    /**
     * A null value is refused on encode and decode.
     */
    boolean required() default false;

    /**
     * On a class: turns the decoded value into the object in place of field-by-field decoding.
     */
    Class<? extends Converter> convert() default NoneConverter.class;
}
