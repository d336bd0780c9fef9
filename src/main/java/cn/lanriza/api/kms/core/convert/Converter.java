/*
 * One-way conversion contract plus a shared default table keyed by target class, covering boolean,
 * int and String, with primitive and boxed forms mapped to the same converter types.
 */
package cn.lanriza.api.kms.core.convert;

import java.util.HashMap;
import java.util.Map;

public interface Converter<A, B> {
    Map<Class<?>, Converter> DEFAULT_CONVERT = new HashMap<Class<?>, Converter>() {{
        put(boolean.class, new Object2Boolean());
        put(Boolean.class, new Object2Boolean());
        put(int.class, new Object2Integer());
        put(Integer.class, new Object2Integer());
        put(String.class, new Object2TextString());
    }};

    B convert(A a);
}
