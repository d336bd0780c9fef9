/*
 * Request_Header structure whose setters each append one child in call order: protocol version,
 * time stamp, batch count, authentication and attestation fields. Each setter casts the result of
 * add back to RequestHead, which works because add returns this.
 */
package cn.lanriza.api.kmip.message;

import cn.lanriza.api.kmip.enumeration.AttestationType;
import cn.lanriza.api.kmip.enumeration.Tag;
import cn.lanriza.api.kmip.item.BooleanItem;
import cn.lanriza.api.kmip.item.DateTimeItem;
import cn.lanriza.api.kmip.item.EnumerationItem;
import cn.lanriza.api.kmip.item.IntegerItem;
import cn.lanriza.api.kmip.item.StructureItem;
import cn.lanriza.api.kmip.object.credential.Credential;

import java.time.Instant;

public class RequestHead extends StructureItem {
    public RequestHead() {
        super(Tag.Request_Header);
    }

    public RequestHead set(ProtocolVersion version) {
        return (RequestHead) add(version);
    }

    public RequestHead set(Instant instant) {
        return (RequestHead) add(DateTimeItem.create(Tag.Time_Stamp, instant));
    }

    public RequestHead setBatchCount(int count) {
        return (RequestHead) add(IntegerItem.create(Tag.Batch_Count, count));
    }

    public RequestHead set(Credential credential) {
        // Wraps the credential in an Authentication structure. The credential's bytes are copied
        // when it is added, so it must be fully built before this call.
        return (RequestHead) add(StructureItem.create(Tag.Authentication).add(credential));
    }

    public RequestHead setAttestation(AttestationType type) {
        return (RequestHead) add(EnumerationItem.create(Tag.Attestation_Type, type));
    }

    public RequestHead setAttestationCapableIndicator(boolean indicator) {
        return (RequestHead) add(BooleanItem.create(Tag.Attestation_Capable_Indicator, indicator));
    }
}
