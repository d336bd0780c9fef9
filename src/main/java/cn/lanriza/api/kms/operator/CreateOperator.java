/*
 * Entry point for Create requests: the constructor fixes the operation to Create, and each method
 * returns a request object for one symmetric algorithm. Each request is given this operator,
 * through which it later sends its batch item.
 */
package cn.lanriza.api.kms.operator;

import cn.lanriza.api.kmip.enumeration.CryptographicUsageMask;
import cn.lanriza.api.kmip.enumeration.Operation;
import cn.lanriza.api.kms.operator.create.AESCreateRequest;
import cn.lanriza.api.kms.operator.create.DESCreateRequest;
import cn.lanriza.api.kms.operator.create.DESedeCreateRequest;
import cn.lanriza.api.kms.operator.create.SM4CreateRequest;
import cn.lanriza.api.net.Client;

import java.util.Arrays;

/**
 * Operator for the Create operation.
 */
public class CreateOperator extends Operator {

    /**
     * Username and password go into the request header that the Operator builds once, at
     * construction.
     */
    public CreateOperator(Client client, String username, String password) {
        super(client, username, password, Operation.Create);
    }


    /**
     * Usages become a fixed-size list backed by the varargs array; passing none gives an empty
     * list.
     */
    public AESCreateRequest AES(int size, CryptographicUsageMask... usages) {
        return new AESCreateRequest(this, size, Arrays.asList(usages));
    }

    /**
     * Unlike the other three, SM4 takes no size argument.
     */
    public SM4CreateRequest SM4(CryptographicUsageMask... usages) {
        return new SM4CreateRequest(this, Arrays.asList(usages));
    }

    public DESCreateRequest DES(int size, CryptographicUsageMask... usages) {
        return new DESCreateRequest(this, size, Arrays.asList(usages));
    }

    public DESedeCreateRequest DESede(int size, CryptographicUsageMask... usages) {
        return new DESedeCreateRequest(this, size, Arrays.asList(usages));
    }

}
