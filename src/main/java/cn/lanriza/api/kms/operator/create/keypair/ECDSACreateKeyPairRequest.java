/*
 * Key pair creation request preset to the ECDSA algorithm. Each key's template is still filled
 * through the base class callbacks.
 */
package cn.lanriza.api.kms.operator.create.keypair;

import cn.lanriza.api.kmip.enumeration.CryptographicAlgorithm;
import cn.lanriza.api.kms.operator.Operator;

public class ECDSACreateKeyPairRequest extends CreateKeyPairRequest {

    protected ECDSACreateKeyPairRequest(Operator operator) {
        super(operator, CryptographicAlgorithm.ECDSA);
    }
}
