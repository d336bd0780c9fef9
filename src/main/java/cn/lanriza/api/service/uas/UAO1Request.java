/*
 * Builds the UAO1 body from certName, serialNum and data, each stored unchanged, and posts it
 * through the shared UASRequest call, mapping the reply onto UAO1Response.
 */
package cn.lanriza.api.service.uas;

import cn.lanriza.api.v4.ServiceClient;

public class UAO1Request extends UASRequest<UAO1Response> {
    public UAO1Request(String certName, String serialNum, String data) {
        super("UAO1");
        bodies.put("certName", certName);
        bodies.put("serialNum", serialNum);
        bodies.put("data", data);
    }

    @Override
    UAO1Response request(ServiceClient client) {
        return super.request(client);
    }

    @Override
    Class<UAO1Response> getResponseClass() {
        return UAO1Response.class;
    }
}
