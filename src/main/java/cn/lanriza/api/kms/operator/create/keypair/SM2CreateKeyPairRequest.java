/*
 * Key pair creation request preset to the SM2_GM algorithm. Each key's template is still filled
 * through the base class callbacks.
 */
package cn.lanriza.api.kms.operator.create.keypair;

import cn.lanriza.api.kmip.enumeration.CryptographicAlgorithm;
import cn.lanriza.api.kms.operator.Operator;

public class SM2CreateKeyPairRequest extends CreateKeyPairRequest {

    protected SM2CreateKeyPairRequest(Operator operator) {
        super(operator, CryptographicAlgorithm.SM2_GM);
    }
}
