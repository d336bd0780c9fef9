/*
 * Builds the UAO0 body from certName, serialNum and certData, stored as given with nulls included.
 * UAO3Request and UAO4Request send it first to get the algorithm flag and the public key.
 */
package cn.lanriza.api.service.uas;

import cn.lanriza.api.v4.ServiceClient;

public class UAO0Request extends UASRequest<UAO0Response> {
    public UAO0Request(String certName, String serialNum, String certData) {
        super("UAO0");
        bodies.put("certName", certName);
        bodies.put("serialNum", serialNum);
        bodies.put("certData", certData);
    }

    @Override
    UAO0Response request(ServiceClient client) {
        return super.request(client);
    }

    @Override
    Class<UAO0Response> getResponseClass() {
        return UAO0Response.class;
    }
}
