/*
 * Builds the UAO6 body from certName, serialNum and a pkcs7Env string, stored unchanged, and maps
 * the reply onto UAO6Response.
 */
package cn.lanriza.api.service.uas;

import cn.lanriza.api.v4.ServiceClient;

public class UAO6Request extends UASRequest<UAO6Response> {
    public UAO6Request(String certName, String serialNum, String pkcs7Env) {
        super("UAO6");
        bodies.put("certName", certName);
        bodies.put("serialNum", serialNum);
        bodies.put("pkcs7Env", pkcs7Env);
    }

    @Override
    UAO6Response request(ServiceClient client) {
        return super.request(client);
    }

    @Override
    Class<UAO6Response> getResponseClass() {
        return UAO6Response.class;
    }
}
