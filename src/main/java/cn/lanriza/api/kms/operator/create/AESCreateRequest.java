/*
 * Symmetric key creation request fixed to the AES algorithm. The caller supplies the key size and
 * usage masks, and CreateRequest turns them into the request payload.
 */
package cn.lanriza.api.kms.operator.create;

import cn.lanriza.api.kmip.enumeration.CryptographicAlgorithm;
import cn.lanriza.api.kmip.enumeration.CryptographicUsageMask;
import cn.lanriza.api.kms.operator.Operator;

import java.util.List;

public class AESCreateRequest extends CreateRequest {

    /**
     * The size is passed on unchecked and becomes the cryptographic length in the template.
     */
    public AESCreateRequest(Operator operator,
                            int size,
                            List<CryptographicUsageMask> usageMasks) {
        super(operator, CryptographicAlgorithm.AES, size, usageMasks);
    }
}
