package cn.lanriza.api.v4.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 该注解有两种用法：
 * <ul>
 * <li>
 * 作为服务方法的注解，声明响应体中要返回的字段
 * </li>
 * <li>
 * 作为服务方法的参数
 * </li>
 * </ul>
 */
@Target({ElementType.METHOD, ElementType.PARAMETER})
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface Param {

    /**
     * 字段名。
     *
     * @return 字段名
     */
    String value() default "";

    /**
     * 字段类型，默认是{@link cn.lanriza.api.v4.annotation.FieldType#Body}。
     * <p>
     * 非法的注解将被忽略。
     *
     * @return {@link cn.lanriza.api.v4.annotation.FieldType}
     */
    FieldType type() default FieldType.Body;

    /**
     * byte[]字段的转换方式，未声明时直接转换成String。
     *
     * @return {@link cn.lanriza.api.v4.annotation.DataConvert}
     */
    DataConvert convert() default DataConvert.CONST;
}
