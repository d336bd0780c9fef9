/*
 * Callback interface returning a value of type T on each call.
 */
package cn.lanriza.api.utils;

public interface Supplier<T> {
    T get();
}
