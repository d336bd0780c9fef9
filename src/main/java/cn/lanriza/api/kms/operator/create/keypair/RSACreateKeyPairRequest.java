/*
 * Key pair creation request preset to the RSA algorithm. Each key's template is still filled
 * through the base class callbacks.
 */
package cn.lanriza.api.kms.operator.create.keypair;

import cn.lanriza.api.kmip.enumeration.CryptographicAlgorithm;
import cn.lanriza.api.kms.operator.Operator;

public class RSACreateKeyPairRequest extends CreateKeyPairRequest {

    protected RSACreateKeyPairRequest(Operator operator) {
        super(operator, CryptographicAlgorithm.RSA);
    }
}
