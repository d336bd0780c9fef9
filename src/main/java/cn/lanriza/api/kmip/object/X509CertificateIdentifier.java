/*
 * Builds the KMIP X.509 Certificate Identifier structure, which names a certificate by its issuer
 * distinguished name and serial number, both kept as byte strings. Callers chain the two setters
 * on a new instance, or pass a decoded structure to of, which checks its tag before copying its
 * children.
 */
package cn.lanriza.api.kmip.object;

import cn.lanriza.api.Args;
import cn.lanriza.api.kmip.enumeration.Tag;
import cn.lanriza.api.kmip.item.ByteStringItem;
import cn.lanriza.api.kmip.item.Item;
import cn.lanriza.api.kmip.item.StructureItem;

public class X509CertificateIdentifier extends StructureItem {

  public X509CertificateIdentifier() {
    super(Tag.X509_Certificate_Identifier);
  }

  /**
   * Checks non-null, structure kind and tag X509_Certificate_Identifier in that order, so the cast
   * to StructureItem runs only after the kind check passes.
   */
  public static X509CertificateIdentifier of(Item structure) {
    Args.notNull(structure, "structure");
    Args.check(structure.isStructure(), "Expected a structure item");
    StructureItem in = (StructureItem) structure;
    Args.check(in.getTag() == Tag.X509_Certificate_Identifier,
        "Expected tag " + Tag.X509_Certificate_Identifier + ", but tag " + in.getTag());
    X509CertificateIdentifier out = new X509CertificateIdentifier();
    return (X509CertificateIdentifier) out.addAll(in.getValue());
  }

  /**
   * @param issuerDistinguishedName REQUIRED
   */
  public X509CertificateIdentifier setIssuerDistinguishedName(byte[] issuerDistinguishedName) {
    add(ByteStringItem.create(Tag.Issuer_Distinguished_Name, issuerDistinguishedName));
    return this;
  }

  /**
   * @param certificateSerialNumber REQUIRED
   */
  public X509CertificateIdentifier setCertificateSerialNumber(byte[] certificateSerialNumber) {
    // The serial number goes in as raw bytes, not as a number.
    add(ByteStringItem.create(Tag.Certificate_Serial_Number, certificateSerialNumber));
    return this;
  }
}
