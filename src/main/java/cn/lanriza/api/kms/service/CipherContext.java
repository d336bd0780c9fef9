/*
 * Pairs data bytes with an IV. Both arrays are stored and returned as given, with no copying.
 */
package cn.lanriza.api.kms.service;

public class CipherContext {

    private final byte[] data;
    private final byte[] iv;

    public CipherContext(byte[] data, byte[] iv) {
        this.data = data;
        this.iv = iv;
    }

    public byte[] data() {
        return data;
    }

    public byte[] iv() {
        return iv;
    }
}
