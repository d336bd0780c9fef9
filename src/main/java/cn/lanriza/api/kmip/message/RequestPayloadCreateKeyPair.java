/*
 * Key-pair payload that appends common, public-key and private-key template attributes in the
 * order the set overloads are called. The overload is chosen by the argument's declared type. Each
 * attribute structure is copied into the encoding when added, so build it fully first.
 */
package cn.lanriza.api.kmip.message;

import cn.lanriza.api.kmip.object.attribute.CommonTemplateAttributes;
import cn.lanriza.api.kmip.object.attribute.PrivateKeyTemplateAttributes;
import cn.lanriza.api.kmip.object.attribute.PublicKeyTemplateAttributes;

public class RequestPayloadCreateKeyPair extends RequestPayload {
    public RequestPayloadCreateKeyPair set(CommonTemplateAttributes attributes) {
        return (RequestPayloadCreateKeyPair) add(attributes);
    }

    public RequestPayloadCreateKeyPair set(PublicKeyTemplateAttributes attributes) {
        return (RequestPayloadCreateKeyPair) add(attributes);
    }

    public RequestPayloadCreateKeyPair set(PrivateKeyTemplateAttributes attributes) {
        return (RequestPayloadCreateKeyPair) add(attributes);
    }
}
