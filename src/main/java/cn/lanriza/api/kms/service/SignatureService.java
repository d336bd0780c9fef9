/*
 * Signs data with a server-held private key through a KMIP Sign request, using an operator created
 * once from the UnionKMSClient given to the constructor.
 */
package cn.lanriza.api.kms.service;

import cn.lanriza.api.kmip.KMIPOperator;
import cn.lanriza.api.kmip.enumeration.DigitalSignatureAlgorithm;
import cn.lanriza.api.kmip.message.RequestPayloadSign;
import cn.lanriza.api.kmip.message.ResponsePayloadSign;
import cn.lanriza.api.kmip.object.CryptographicParameters;
import cn.lanriza.api.kms.UnionKMSClient;

public class SignatureService {

    private final KMIPOperator operator;

    public SignatureService(UnionKMSClient client) {
        this.operator = client.createKMIPOperator();
    }

    /**
     * identifier names the signing key, and algorithm is passed in CryptographicParameters; the
     * signature bytes are returned unchanged.
     */
    public byte[] sign(String identifier, DigitalSignatureAlgorithm algorithm, byte[] data) {
        ResponsePayloadSign payloadSign = operator.sign(new RequestPayloadSign()
                .setUniqueIdentifier(identifier)
                .set(new CryptographicParameters()
                        .set(algorithm)
                )
                .setData(data)
        );
        return payloadSign.getSignatureData();
    }

}
