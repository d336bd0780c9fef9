/*
 * Callback taking one value of type T, returning nothing, may throw IOException.
 */
package cn.lanriza.api.utils;

import java.io.IOException;

public interface Predicate<T> {
    void test(T t) throws IOException;
}
