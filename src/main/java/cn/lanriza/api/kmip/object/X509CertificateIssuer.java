/*
 * Builds the KMIP X.509 Certificate Issuer structure from an issuer distinguished name and an
 * issuer alternative name, each appended as a byte string child. The same
 * Issuer_Distinguished_Name tag also appears in X509CertificateIdentifier, so the parent tag set
 * by the constructor is what tells the two apart.
 */
package cn.lanriza.api.kmip.object;

import cn.lanriza.api.Args;
import cn.lanriza.api.kmip.enumeration.Tag;
import cn.lanriza.api.kmip.item.ByteStringItem;
import cn.lanriza.api.kmip.item.Item;
import cn.lanriza.api.kmip.item.StructureItem;

public class X509CertificateIssuer extends StructureItem {

  public X509CertificateIssuer() {
    super(Tag.X509_Certificate_Issuer);
  }

  /**
   * Only an item tagged X509_Certificate_Issuer passes; an X509_Certificate_Identifier structure
   * with the same child is rejected.
   */
  public static X509CertificateIssuer of(Item structure) {
    Args.notNull(structure, "structure");
    Args.check(structure.isStructure(), "Expected a structure item");
    StructureItem in = (StructureItem) structure;
    Args.check(in.getTag() == Tag.X509_Certificate_Issuer,
        "Expected tag " + Tag.X509_Certificate_Issuer + ", but tag " + in.getTag());
    X509CertificateIssuer out = new X509CertificateIssuer();
    return (X509CertificateIssuer) out.addAll(in.getValue());
  }

  /**
   * @param issuerDistinguishedName REQUIRED
   */
  public X509CertificateIssuer setIssuerDistinguishedName(byte[] issuerDistinguishedName) {
    add(ByteStringItem.create(Tag.Issuer_Distinguished_Name, issuerDistinguishedName));
    return this;
  }

  /**
   * @param issuerAlternativeName REQUIRED
   */
  public X509CertificateIssuer setIssuerAlternativeName(byte[] issuerAlternativeName) {
    // Appends the bytes under Issuer_Alternative_Name and returns this.
    add(ByteStringItem.create(Tag.Issuer_Alternative_Name, issuerAlternativeName));
    return this;
  }
}
