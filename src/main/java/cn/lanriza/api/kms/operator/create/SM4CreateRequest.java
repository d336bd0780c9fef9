/*
 * Symmetric key creation request fixed to SM4_GM with a 128-bit length. Only the operator and the
 * usage masks come from the caller.
 */
package cn.lanriza.api.kms.operator.create;

import cn.lanriza.api.kmip.enumeration.CryptographicAlgorithm;
import cn.lanriza.api.kmip.enumeration.CryptographicUsageMask;
import cn.lanriza.api.kms.operator.Operator;

import java.util.List;

public class SM4CreateRequest extends CreateRequest {

    public SM4CreateRequest(Operator operator,
                            List<CryptographicUsageMask> usageMasks) {
        super(operator, CryptographicAlgorithm.SM4_GM, 128, usageMasks);
    }
}
