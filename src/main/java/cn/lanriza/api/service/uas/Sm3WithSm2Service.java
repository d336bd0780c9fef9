/*
 * Produces the digest that SM3.DigestForSM2SignWithPK derives from the data, a user ID and a
 * public key fetched from the service. Two overloads look the key up by certificate through U01C
 * via UASApi, and two look it up by key name through the "E123" call. Each pair takes the data
 * either as a byte array or as a stream. In all four, the hex pkValue is decoded before hashing,
 * and a blank userID falls back to a fixed 16-character default.
 */
package cn.lanriza.api.service.uas;

import cn.lanriza.api.Args;
import cn.lanriza.api.utils.Hex;
import cn.lanriza.api.utils.SM3;
import cn.lanriza.api.v4.ServiceClient;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class Sm3WithSm2Service {
    public static byte[] execute(ServiceClient client, String certName, String serialNum, String certApp, byte[] data, String userID) throws RuntimeException {
        Args.notNull(client, "client");
        Args.notNull(data, "data");
        // certName, serialNum and certApp go to U01CRequest, which needs either certName or
        // serialNum and defaults certApp; the key lookup happens before the data is hashed.
        U01CResponse u01CResponse = new UASApi(client).service(new U01CRequest(certName, serialNum, certApp));
        byte[] pk = Hex.decode(u01CResponse.getPkValue());
        SM3 sm3 = new SM3();
        // Null and blank userID both take the fixed default, so passing "" gives the same digest
        // as passing null. The string is converted with the platform default charset.
        byte[] userId = Args.isBlank(userID) ? "1234567812345678".getBytes() : userID.getBytes();
        return sm3.DigestForSM2SignWithPK(data, userId, pk);
    }

    /**
     * Same steps as the byte-array overload, except the digest reads the stream, so it can also
     * throw IOException.
     */
    public static byte[] execute(ServiceClient client, String certName, String serialNum, String certApp, InputStream data, String userID) throws RuntimeException, IOException {
        Args.notNull(client, "client");
        Args.notNull(data, "data");
        U01CResponse u01CResponse = new UASApi(client).service(new U01CRequest(certName, serialNum, certApp));
        byte[] pk = Hex.decode(u01CResponse.getPkValue());
        SM3 sm3 = new SM3();
        byte[] userId = Args.isBlank(userID) ? "1234567812345678".getBytes() : userID.getBytes();
        return sm3.DigestForSM2SignWithPK(data, userId, pk);
    }

    /**
     * Fetches the key by name through "E123" instead of by certificate; keyName must not be blank.
     */
    public static byte[] execute(ServiceClient client, String keyName, byte[] data, String userID) throws RuntimeException {
        Args.notNull(client, "client");
        Args.notBlank(keyName, "keyName");

        // The E123 body has a single entry, keyName.
        Map<String, String> e123Request = new HashMap<>();
        e123Request.put("keyName", keyName);
        E123Response response = client.newCall()
                .post("E123")
                .setContent(e123Request)
                .response(E123Response.class);

        byte[] pk = Hex.decode(response.getPkValue());
        SM3 sm3 = new SM3();
        byte[] userId = Args.isBlank(userID) ? "1234567812345678".getBytes() : userID.getBytes();
        return sm3.DigestForSM2SignWithPK(data, userId, pk);
    }

    public static byte[] execute(ServiceClient client, String keyName, InputStream data, String userID) throws RuntimeException, IOException {
        Args.notNull(client, "client");
        Args.notBlank(keyName, "keyName");

        Map<String, String> e123Request = new HashMap<>();
        e123Request.put("keyName", keyName);
        E123Response response = client.newCall()
                .post("E123")
                .setContent(e123Request)
                .response(E123Response.class);

        byte[] pk = Hex.decode(response.getPkValue());
        SM3 sm3 = new SM3();
        byte[] userId = Args.isBlank(userID) ? "1234567812345678".getBytes() : userID.getBytes();
        return sm3.DigestForSM2SignWithPK(data, userId, pk);
    }

    /**
     * Holds only pkValue, the hex public key that the two keyName overloads decode.
     */
    private static class E123Response {
        private String pkValue;

        public String getPkValue() {
            return pkValue;
        }

        public E123Response setPkValue(String pkValue) {
            this.pkValue = pkValue;
            return this;
        }
    }
}
