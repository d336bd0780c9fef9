/*
 * Builds a key pair creation request from three attribute templates. The common template gets the
 * algorithm in the constructor. The public-key and private-key templates are filled by callers
 * through consumer callbacks that run immediately on those objects. The payload adds the three
 * templates in a fixed order: common, public, private. The reply is discarded, so the request's
 * result is always null.
 */
package cn.lanriza.api.kms.operator.create.keypair;

import cn.lanriza.api.kmip.enumeration.CryptographicAlgorithm;
import cn.lanriza.api.kmip.item.StructureItem;
import cn.lanriza.api.kmip.message.RequestPayload;
import cn.lanriza.api.kmip.object.attribute.CommonTemplateAttributes;
import cn.lanriza.api.kmip.object.attribute.PrivateKeyTemplateAttributes;
import cn.lanriza.api.kmip.object.attribute.PublicKeyTemplateAttributes;
import cn.lanriza.api.kms.operator.Operator;
import cn.lanriza.api.kms.operator.Request;

import java.util.function.Consumer;

public class CreateKeyPairRequest extends Request<Void> {


    /**
     * Each template is created once per request and changed in place. Nothing here replaces it, so
     * every callback edits the same object.
     */
    protected final CommonTemplateAttributes commonTemplateAttributes = new CommonTemplateAttributes();
    protected final PublicKeyTemplateAttributes publicKeyTemplateAttributes = new PublicKeyTemplateAttributes();
    protected final PrivateKeyTemplateAttributes privateKeyTemplateAttributes = new PrivateKeyTemplateAttributes();

    protected CreateKeyPairRequest(Operator operator, CryptographicAlgorithm algorithm) {
        super(operator);
        commonTemplateAttributes.set(algorithm);
    }

    /**
     * Runs the consumer right away on the shared public-key template and returns this, so calls
     * can be chained. Calling it twice lets both consumers act on the same template.
     */
    public CreateKeyPairRequest withPublicKeyTemplateAttributes(Consumer<PublicKeyTemplateAttributes> attributesConsumer) {
        attributesConsumer.accept(publicKeyTemplateAttributes);
        return this;
    }

    /**
     * Same pattern as the public-key variant, applied to the private-key template.
     */
    public CreateKeyPairRequest withPrivateKeyTemplateAttributes(Consumer<PrivateKeyTemplateAttributes> attributesConsumer) {
        attributesConsumer.accept(privateKeyTemplateAttributes);
        return this;
    }

    @Override
    protected StructureItem requestPayload() {
        return new RequestPayload()
                .add(commonTemplateAttributes)
                .add(publicKeyTemplateAttributes)
                .add(privateKeyTemplateAttributes);
    }

    /**
     * Returns null, so callers of this request get no key identifiers back.
     */
    @Override
    protected Void responsePayload(StructureItem responsePayload) {
        return null;
    }
}
