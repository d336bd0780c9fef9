/*
 * Offers asymmetric key tasks over one KMIP operator, taken from the client at construction. It
 * can create an RSA key pair, export public key material, and find the public key linked to
 * another object. Both typed exports call exportPublicKey, which fetches the object by identifier,
 * then cast its key material to the class they expect. The linked lookup first reads only the Link
 * attribute, and fetches a key in a second request only when that link points to a public key.
 */
package cn.lanriza.api.kms.service;

import cn.lanriza.api.kmip.KMIPOperator;
import cn.lanriza.api.kmip.enumeration.CryptographicAlgorithm;
import cn.lanriza.api.kmip.enumeration.CryptographicUsageMask;
import cn.lanriza.api.kmip.enumeration.LinkType;
import cn.lanriza.api.kmip.enumeration.Tag;
import cn.lanriza.api.kmip.message.RequestPayloadCreateKeyPair;
import cn.lanriza.api.kmip.message.RequestPayloadGet;
import cn.lanriza.api.kmip.message.RequestPayloadGetAttribute;
import cn.lanriza.api.kmip.message.ResponsePayloadCreateKeyPair;
import cn.lanriza.api.kmip.message.ResponsePayloadGet;
import cn.lanriza.api.kmip.message.ResponsePayloadGetAttribute;
import cn.lanriza.api.kmip.object.attribute.Attribute;
import cn.lanriza.api.kmip.object.attribute.CommonTemplateAttributes;
import cn.lanriza.api.kmip.object.attribute.PrivateKeyTemplateAttributes;
import cn.lanriza.api.kmip.object.attribute.PublicKeyTemplateAttributes;
import cn.lanriza.api.kmip.object.managed.PublicKey;
import cn.lanriza.api.kmip.object.material.ByteStringKeyMaterial;
import cn.lanriza.api.kmip.object.material.KeyMaterial;
import cn.lanriza.api.kmip.object.material.Material;
import cn.lanriza.api.kms.KeyPairIdentify;
import cn.lanriza.api.kms.UnionKMSClient;

import java.util.Optional;

public class AsymmetricKeyService {

    private final KMIPOperator operator;

    public AsymmetricKeyService(UnionKMSClient client) {
        this.operator = client.createKMIPOperator();
    }

    /**
     * The public template allows only encrypt and verify, and the private template only decrypt
     * and sign. The size is passed unchecked as the cryptographic length in the common template.
     * Both identifiers from the reply are returned, public first.
     */
    public KeyPairIdentify generateRSA(int size) {

        ResponsePayloadCreateKeyPair keyPair = operator.createKeyPair(new RequestPayloadCreateKeyPair()
                .set(new CommonTemplateAttributes()
                        .set(CryptographicAlgorithm.RSA)
                        .setCryptographicLength(size).asCommon())
                .set(new PublicKeyTemplateAttributes()
                        .set(CryptographicUsageMask.Encrypt, CryptographicUsageMask.Verify).asPublicKey())
                .set(new PrivateKeyTemplateAttributes()
                        .set(CryptographicUsageMask.Decrypt, CryptographicUsageMask.Sign).asPrivateKey()));

        return new KeyPairIdentify(keyPair.getPublicKeyUniqueIdentifier(), keyPair.getPrivateKeyUniqueIdentifier());
    }

    /**
     * Casts the key material to KeyMaterial and returns its Q string. A key whose material is of
     * another class makes the cast throw ClassCastException.
     */
    public byte[] exportSM2PublicKey(String identifier) {
        Material material = exportPublicKey(identifier).getKeyBlock().getKeyValue().getKeyMaterial();
        KeyMaterial keyMaterial = (KeyMaterial) material;
        return keyMaterial.getQString();
    }

    /**
     * Casts the key material to ByteStringKeyMaterial and returns its bytes. A key whose material
     * is of another class makes the cast throw ClassCastException.
     */
    public byte[] exportRSAPublicKey(String identifier) {
        Material material = exportPublicKey(identifier).getKeyBlock().getKeyValue().getKeyMaterial();
        ByteStringKeyMaterial keyMaterial = (ByteStringKeyMaterial) material;
        return keyMaterial.asByteString();
    }

    /**
     * One Get request by identifier. The reply is read as a public key, whatever the identifier
     * names.
     */
    public PublicKey exportPublicKey(String identifier) {
        ResponsePayloadGet payloadGet = operator.get(new RequestPayloadGet()
                .setUniqueIdentifier(identifier));
        return payloadGet.getPublicKey();
    }

    /**
     * Empty when the object has no Link attribute or its link is not a public key link. Otherwise
     * the linked key is fetched with a second request.
     */
    public Optional<PublicKey> exportPublicKeyWithPrivateKeyID(final String identifier) {
        return linkedPublicKeyId(identifier)
                .map(this::exportPublicKey);
    }

    /**
     * Asks only for the Link attribute and checks the single one that getAttribute yields.
     * Returning null for any other link type makes the Optional empty, because Optional.map turns
     * a null result into empty.
     */
    Optional<String> linkedPublicKeyId(String identifier) {
        ResponsePayloadGetAttribute attribute = operator.getAttributes(new RequestPayloadGetAttribute().setUniqueIdentifier(identifier).addAttributeName(Tag.Link.getName()));
        return attribute.getAttribute(Tag.Link).map(Attribute::getAttributeValue).map(item -> {
            if (item.get(Tag.Link_Type).asEnumeration() == LinkType.Public_Key_Link) {
                return item.get(Tag.Linked_Object_Identifier).asTextString();
            } else return null;
        });
    }
}
