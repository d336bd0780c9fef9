/*
 * Contract for objects that produce their own encoded byte form.
 */
package cn.lanriza.api.kmip;

public interface KMIPEncoder {
    byte[] encode();
}
