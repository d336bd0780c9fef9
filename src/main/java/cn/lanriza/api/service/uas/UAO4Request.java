/*
 * Follows the same flow as UAO3Request, but also passes certData to UAO0 and sends sign alongside
 * the locally computed digest. The reply is read as a plain String rather than a response object.
 * toString lists the four stored fields but not sign, which lives only in bodies.
 */
package cn.lanriza.api.service.uas;

import cn.lanriza.api.Args;
import cn.lanriza.api.utils.Hex;
import cn.lanriza.api.utils.SM3;
import cn.lanriza.api.v4.ServiceClient;

public class UAO4Request extends UASRequest<String> {

    private final String certName;
    private final String serialNum;
    private final String certData;
    private final String data;

    public UAO4Request(String certName, String serialNum, String certData, String data, String sign) {
        super("UAO4");
        this.serialNum = serialNum;
        this.certName = certName;
        this.certData = certData;
        this.data = data;
        bodies.put("certName", certName);
        bodies.put("serialNum", serialNum);
        bodies.put("certData", certData);
        bodies.put("hashFlag", "1");
        bodies.put("sign", sign);
    }

    @Override
    String request(ServiceClient client) {

        UAO0Response uao0Response = new UAO0Request(certName, serialNum, certData).request(client);
        // An algFlag of 0 stops the call with UnsupportedOperationException before any digest is
        // computed; a blank pkValue stops it with a RuntimeException.
        if (uao0Response.getAlgFlag() == 0) {
            throw new UnsupportedOperationException("Abstracts of international algorithms are not supported yet.");
        }
        String pkValue = uao0Response.getPkValue();
        if (Args.isBlank(pkValue)) {
            throw new RuntimeException("Unable to get pkValue from UAO0 by certName/serialNum.");
        }
        SM3 sm3 = new SM3();
        // Always uses the fixed ID; unlike Sm3WithSm2Service, there is no parameter for a
        // different user ID.
        byte[] digest = sm3.DigestForSM2SignWithPK(Hex.decode(data), "1234567812345678".getBytes(), Hex.decode(pkValue));
        bodies.put("data", Hex.encode(digest));
        return super.request(client);
    }

    @Override
    Class<String> getResponseClass() {
        return String.class;
    }

    @Override
    public String toString() {
        return "UAO4Request{" +
                "certName='" + certName + '\'' +
                ", serialNum='" + serialNum + '\'' +
                ", certData='" + certData + '\'' +
                ", data='" + data + '\'' +
                '}';
    }
}
