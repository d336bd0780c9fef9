/*
 * Reads secret data and opaque data objects back from the KMS by identifier. It gets its operator
 * once from the UnionKMSClient passed to the constructor and uses it for every Get.
 */
package cn.lanriza.api.kms.service;

import cn.lanriza.api.kmip.KMIPOperator;
import cn.lanriza.api.kmip.message.RequestPayloadGet;
import cn.lanriza.api.kmip.message.ResponsePayloadGet;
import cn.lanriza.api.kmip.object.material.ByteStringKeyMaterial;
import cn.lanriza.api.kmip.object.material.Material;
import cn.lanriza.api.kms.UnionKMSClient;

public class ObjectsManageService {

    private final KMIPOperator operator;

    public ObjectsManageService(UnionKMSClient client) {
        this.operator = client.createKMIPOperator();
    }

    /**
     * No key format is requested, and the material is cast to ByteStringKeyMaterial; another
     * material type would throw ClassCastException.
     */
    public byte[] exportSecretData(String identifier) {
        ResponsePayloadGet payloadGet = operator.get(new RequestPayloadGet().setUniqueIdentifier(identifier));
        Material material = payloadGet.getSecretData().getKeyBlocK().getKeyValue().getKeyMaterial();
        return ((ByteStringKeyMaterial) material).getValue();
    }

    /**
     * Opaque objects have no key block, so the value is read straight off the object.
     */
    public byte[] exportOpaqueData(String identifier) {
        ResponsePayloadGet payloadGet = operator.get(new RequestPayloadGet().setUniqueIdentifier(identifier));
        return payloadGet.getOpaqueData().getOpaqueDataValue();
    }
}
