/*
 * Builds the UAO5 body, whose reply is a pkcs7Env string. algorithmID defaults to "0" only when it
 * is null, so an empty string is sent as is. iv defaults when null or blank to 16 fresh
 * SecureRandom bytes, hex-encoded as 32 characters.
 */
package cn.lanriza.api.service.uas;

import cn.lanriza.api.Args;
import cn.lanriza.api.utils.Hex;
import cn.lanriza.api.v4.ServiceClient;

import java.security.SecureRandom;

public class UAO5Request extends UASRequest<UAO5Response> {
    public UAO5Request(String certName, String serialNum, String data, String algorithmID, String iv) {
        super("UAO5");
        bodies.put("certName", certName);
        bodies.put("serialNum", serialNum);
        bodies.put("data", data);
        bodies.put("algorithmID", algorithmID == null ? "0" : algorithmID);
        bodies.put("iv", Args.isBlank(iv) ? randomIv() : iv);
    }

    /**
     * Draws a new random value on each request that omits iv.
     */
    private static Object randomIv() {
        byte[] bytes = new byte[16];
        new SecureRandom().nextBytes(bytes);
        return Hex.encode(bytes);
    }

    @Override
    UAO5Response request(ServiceClient client) {
        return super.request(client);
    }

    @Override
    Class<UAO5Response> getResponseClass() {
        return UAO5Response.class;
    }
}
