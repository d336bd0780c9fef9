/*
 * Builds the Credential_Value structure for attestation. setMeasurement adds a text-string child,
 * and Credential.set pairs the result with the Attestation type.
 */
package cn.lanriza.api.kmip.object.credential;

import cn.lanriza.api.kmip.enumeration.Tag;
import cn.lanriza.api.kmip.item.StructureItem;
import cn.lanriza.api.kmip.item.TextStringItem;

public class AttestationCredential extends StructureItem {
    public AttestationCredential(Tag tag) {
        super(Tag.Credential_Value);
    }

    public AttestationCredential setMeasurement(String measurement) {
        add(TextStringItem.create(Tag.Attestation_Measurement, measurement));
        return this;
    }

}
