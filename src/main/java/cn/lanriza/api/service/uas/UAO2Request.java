/*
 * Builds the UAO2 body: mode, certName, serialNum, data and sign are stored unchanged with no
 * defaults or checks, and the reply is mapped onto UAO2Response.
 */
package cn.lanriza.api.service.uas;

import cn.lanriza.api.v4.ServiceClient;

public class UAO2Request extends UASRequest<UAO2Response> {
    public UAO2Request(String mode, String certName, String serialNum, String data, String sign) {
        super("UAO2");
        bodies.put("mode", mode);
        bodies.put("certName", certName);
        bodies.put("serialNum", serialNum);
        bodies.put("data", data);
        bodies.put("sign", sign);
    }

    @Override
    UAO2Response request(ServiceClient client) {
        return super.request(client);
    }

    @Override
    Class<UAO2Response> getResponseClass() {
        return UAO2Response.class;
    }
}
