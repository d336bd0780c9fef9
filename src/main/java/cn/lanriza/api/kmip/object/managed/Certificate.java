/*
 * Wraps a certificate as a managed-object structure with two children: a Certificate_Type
 * enumeration and the raw certificate bytes as Certificate_Value. Setters append children, and
 * getters look a child up by tag and convert it.
 */
package cn.lanriza.api.kmip.object.managed;

import cn.lanriza.api.kmip.enumeration.CertificateType;
import cn.lanriza.api.kmip.enumeration.Tag;
import cn.lanriza.api.kmip.item.ByteStringItem;
import cn.lanriza.api.kmip.item.EnumerationItem;

public class Certificate extends ManagedObject {
    public Certificate() {
        super(Tag.Certificate);
    }

    public Certificate set(CertificateType certificateType) {
        add(EnumerationItem.create(Tag.Certificate_Type, certificateType));
        return this;
    }

    public CertificateType getCertificateType() {
        // The cast assumes the enumeration stored under Certificate_Type is a CertificateType,
        // which is what set(CertificateType) writes.
        return (CertificateType) get(Tag.Certificate_Type).asEnumeration();
    }

    public Certificate set(byte[] certificate) {
        add(ByteStringItem.create(Tag.Certificate_Value, certificate));
        return this;
    }

    public byte[] getCertificateValue() {
        return get(Tag.Certificate_Value).asByteString();
    }
}
