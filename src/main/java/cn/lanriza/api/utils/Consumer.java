/*
 * Callback interface that takes one value of type T and returns nothing.
 */
package cn.lanriza.api.utils;

public interface Consumer<T> {
    void apply(T t);
}
