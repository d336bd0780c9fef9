/*
 * Base class for the UAS requests. Subclasses fill the shared bodies map in their constructors and
 * name the reply type. request posts bodies under serviceCode and maps the reply onto that type.
 * UAO3Request and UAO4Request add one more entry just before posting.
 */
package cn.lanriza.api.service.uas;

import cn.lanriza.api.v4.ServiceClient;

import java.util.HashMap;
import java.util.Map;

public abstract class UASRequest<Resp> {
    protected final String serviceCode;
    protected final Map<String, Object> bodies = new HashMap<>();

    public UASRequest(String serviceCode) {
        this.serviceCode = serviceCode;
    }

    Resp request(ServiceClient client) {
        return client.newCall()
                .post(serviceCode)
                .setContent(bodies)
                .response(getResponseClass());
    }

    abstract Class<Resp> getResponseClass();
}
