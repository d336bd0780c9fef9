/*
 * Identity converter that returns whatever it is given, null included.
 */
package cn.lanriza.api.kms.core.convert;

public class NoneConverter implements Converter<Object, Object> {
    @Override
    public Object convert(Object object) {
        return object;
    }
}
