/*
 * Operator bound to the Create_Key_Pair operation. Its constructor is protected, so only this
 * package or subclasses can build one.
 */
package cn.lanriza.api.kms.operator.create.keypair;

import cn.lanriza.api.kmip.enumeration.Operation;
import cn.lanriza.api.kms.operator.Operator;
import cn.lanriza.api.net.Client;

public class CreateKeyPairOperator extends Operator {

    protected CreateKeyPairOperator(Client client, String username, String password) {
        super(client, username, password, Operation.Create_Key_Pair);
    }
}
