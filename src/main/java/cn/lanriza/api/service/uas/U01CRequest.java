/*
 * Builds the U01C body used to fetch a certificate's pkValue. certApp defaults to "DC"; when
 * certName is blank it is built from the app and the serial number.
 */
package cn.lanriza.api.service.uas;

import cn.lanriza.api.Args;
import cn.lanriza.api.v4.ServiceClient;

public class U01CRequest extends UASRequest<U01CResponse> {
    public U01CRequest(String certName, String serialNum, String certApp) {
        super("U01C");
        String appName = Args.isBlank(certApp) ? "DC" : certApp;
        bodies.put("certApp", appName);
        if (!Args.isBlank(certName)) {
            bodies.put("certName", certName);
        } else {
            // With no certName, serialNum must be non-blank; for example, app "DC" and serial
            // "0A1B" give "DC.0A1B.cer".
            Args.notBlank(serialNum, "certName/serialNum");
            bodies.put("certName", appName + "." + serialNum + ".cer");
        }
    }

    @Override
    U01CResponse request(ServiceClient client) {
        return super.request(client);
    }

    @Override
    Class<U01CResponse> getResponseClass() {
        return U01CResponse.class;
    }
}
