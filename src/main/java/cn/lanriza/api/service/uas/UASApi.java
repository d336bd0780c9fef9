/*
 * Binds one ServiceClient and runs any UASRequest against it, returning that request's own typed
 * reply.
 */
package cn.lanriza.api.service.uas;

import cn.lanriza.api.v4.ServiceClient;

public class UASApi {
    private final ServiceClient client;

    public UASApi(ServiceClient client) {
        this.client = client;
    }

    public <T> T service(UASRequest<T> request) {
        return request.request(client);
    }
}
