package cn.lanriza.api.kms.core.convert;

/**
 * Converter from any Object to a target type.
 */
public interface TypeConverter<B> extends Converter<Object, B> {
}
