/*
 * Symmetric key creation request fixed to the DESede algorithm. The caller supplies the key size
 * and usage masks, which CreateRequest places in the payload.
 */
package cn.lanriza.api.kms.operator.create;

import cn.lanriza.api.kmip.enumeration.CryptographicAlgorithm;
import cn.lanriza.api.kmip.enumeration.CryptographicUsageMask;
import cn.lanriza.api.kms.operator.Operator;

import java.util.List;

public class DESedeCreateRequest extends CreateRequest {

    /**
     * The size is not checked here; it is sent as given.
     */
    public DESedeCreateRequest(Operator operator,
                               int size,
                               List<CryptographicUsageMask> usageMasks) {
        super(operator, CryptographicAlgorithm.DESede, size, usageMasks);
    }
}
