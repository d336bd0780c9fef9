/*
 * Sends a UAO3 request whose data entry is an SM3 digest computed locally rather than the caller's
 * data. request first sends UAO0 with the same certName and serialNum to get the public key. It
 * then digests the hex-decoded data with that key and a fixed 16-character ID, and puts the hex
 * digest in the body beside hashFlag "1".
 */
package cn.lanriza.api.service.uas;

import cn.lanriza.api.Args;
import cn.lanriza.api.utils.Hex;
import cn.lanriza.api.utils.SM3;
import cn.lanriza.api.v4.ServiceClient;

public class UAO3Request extends UASRequest<UAO3Response> {

    private final String certName;
    private final String serialNum;
    private final String data;

    public UAO3Request(String certName, String serialNum, String data) {
        super("UAO3");
        this.serialNum = serialNum;
        this.certName = certName;
        // Checked at construction even though data is only used later in request, so a blank value
        // fails before any network call.
        Args.notBlank(data, "data");
        this.data = data;
        bodies.put("certName", certName);
        bodies.put("serialNum", serialNum);
        bodies.put("hashFlag", "1");
    }

    @Override
    UAO3Response request(ServiceClient client) {
        UAO0Response uao0Response = new UAO0Request(certName, serialNum, null).request(client);
        if (uao0Response.getAlgFlag() == 0) {
            throw new UnsupportedOperationException("Abstracts of international algorithms are not supported yet.");
        }
        String pkValue = uao0Response.getPkValue();
        if (Args.isBlank(pkValue)) {
            throw new RuntimeException("Unable to get pkValue from UAO0 by certName/serialNum.");
        }
        SM3 sm3 = new SM3();
        byte[] digest = sm3.DigestForSM2SignWithPK(Hex.decode(data), "1234567812345678".getBytes(), Hex.decode(pkValue));
        // Written into bodies on every call, so calling request twice repeats the UAO0 lookup and
        // overwrites the same entry.
        bodies.put("data", Hex.encode(digest));
        return super.request(client);
    }

    @Override
    Class<UAO3Response> getResponseClass() {
        return UAO3Response.class;
    }
}
