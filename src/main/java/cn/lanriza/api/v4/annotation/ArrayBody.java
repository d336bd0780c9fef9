/*
 * Marks a service method whose built request body object is sent wrapped in a one-element JSON
 * array.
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
public @interface ArrayBody {

}
