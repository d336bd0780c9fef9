/*
 * Non-instantiable helper that delegates to java.util.Arrays.copyOf, which truncates the array or
 * pads it with zeros to newLength.
 */
package cn.lanriza.api.utils;

/**
 * Array helpers.
 */
public final class Arrays {

    private Arrays() {
    }

    public static byte[] copyOf(byte[] original, int newLength) {
        return java.util.Arrays.copyOf(original, newLength);
    }
}
