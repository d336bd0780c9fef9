/*
 * Builds a request to create a symmetric key. Subclasses fix the algorithm, and this class turns
 * algorithm, length and usage masks into a Symmetric_Key creation payload. The two overrides
 * supply the outgoing payload to the Request base class and wrap the server's reply in a
 * SymmetricKeyCreateResponse.
 */
package cn.lanriza.api.kms.operator.create;

import cn.lanriza.api.kmip.enumeration.CryptographicAlgorithm;
import cn.lanriza.api.kmip.enumeration.CryptographicUsageMask;
import cn.lanriza.api.kmip.enumeration.ObjectType;
import cn.lanriza.api.kmip.enumeration.Tag;
import cn.lanriza.api.kmip.item.EnumerationItem;
import cn.lanriza.api.kmip.item.StructureItem;
import cn.lanriza.api.kmip.message.RequestPayload;
import cn.lanriza.api.kmip.object.attribute.TemplateAttributes;
import cn.lanriza.api.kms.operator.Operator;
import cn.lanriza.api.kms.operator.Request;
import cn.lanriza.api.kms.operator.SymmetricKeyCreateResponse;

import java.util.List;

public abstract class CreateRequest extends Request<SymmetricKeyCreateResponse> {

    private final CryptographicAlgorithm algorithm;
    private final int size;
    /**
     * Kept by reference and read only when the payload is built, so changes made to the list
     * before that show up in the payload. A null list fails only at that point.
     */
    private final List<CryptographicUsageMask> usageMasks;

    public CreateRequest(Operator operator,
                         CryptographicAlgorithm algorithm,
                         int size,
                         List<CryptographicUsageMask> usageMasks) {
        super(operator);
        this.algorithm = algorithm;
        this.size = size;
        this.usageMasks = usageMasks;
    }

    @Override
    protected StructureItem requestPayload() {
        // The object type is always Symmetric_Key. The template holds the algorithm, the size as
        // cryptographic length and the masks as an array. An empty mask list gives an empty array.
        return new RequestPayload()
                .add(EnumerationItem.create(Tag.Object_Type, ObjectType.Symmetric_Key))
                .add(new TemplateAttributes()
                        .set(algorithm)
                        .setCryptographicLength(size)
                        .set(usageMasks.toArray(new CryptographicUsageMask[0])));
    }

    @Override
    protected SymmetricKeyCreateResponse responsePayload(StructureItem responsePayload) {
        return new SymmetricKeyCreateResponse(responsePayload);
    }
}
