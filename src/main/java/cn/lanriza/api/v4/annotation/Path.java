/*
 * Gives a service method its service name directly; ServiceGenerator trims it and uses it instead
 * of taking four characters from a service-prefixed method name.
 */
package cn.lanriza.api.v4.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface Path {

    /**
     * 服务路径。
     * <p>
     * 如果服务路径不是为服务方法指定的默认命名规则，则需要定义Path。
     *
     * @return 服务路径
     */
    String value() default "/";

}
