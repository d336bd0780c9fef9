/*
 * Lists the attribute names held by one managed object. It sends a single request with the
 * identifier through a KMIP operator created from the client at construction, and returns the
 * names from the reply.
 */
package cn.lanriza.api.kms.service;

import cn.lanriza.api.kmip.KMIPOperator;
import cn.lanriza.api.kmip.message.RequestPayloadGetAttributeList;
import cn.lanriza.api.kmip.message.ResponsePayloadGetAttributeList;
import cn.lanriza.api.kms.UnionKMSClient;

import java.util.List;

public class AttributeService {

    private final KMIPOperator operator;

    public AttributeService(UnionKMSClient client) {
        this.operator = client.createKMIPOperator();
    }

    public List<String> getAttributeList(String identifier) {
        ResponsePayloadGetAttributeList attributeList = operator.getAttributeList(new RequestPayloadGetAttributeList().setUniqueIdentifier(identifier));
        return attributeList.getAttributeName();
    }
}
