/*
 * Non-instantiable holder for the JDK's basic Base64 encoder and decoder. The decoder rejects line
 * breaks and any character outside the standard alphabet.
 */
package cn.lanriza.api.utils;

/**
 * Standard Base64 encoder and decoder.
 */
public final class Base64 {

    private Base64() {
    }

    public static java.util.Base64.Encoder getEncoder() {
        return java.util.Base64.getEncoder();
    }

    public static java.util.Base64.Decoder getDecoder() {
        return java.util.Base64.getDecoder();
    }
}
