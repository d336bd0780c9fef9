/*
 * Builds the KMIP X.509 Certificate Subject structure, holding a subject distinguished name and
 * subject alternative names as byte string children. A new instance gets its fields through
 * chained setters. A decoded item reaches this type through of, which checks that it is a non-null
 * structure tagged X509_Certificate_Subject and then copies its children.
 */
package cn.lanriza.api.kmip.object;

import cn.lanriza.api.Args;
import cn.lanriza.api.kmip.enumeration.Tag;
import cn.lanriza.api.kmip.item.ByteStringItem;
import cn.lanriza.api.kmip.item.Item;
import cn.lanriza.api.kmip.item.StructureItem;

public class X509CertificateSubject extends StructureItem {

  public X509CertificateSubject() {
    super(Tag.X509_Certificate_Subject);
  }

  /**
   * The cast to StructureItem comes after the isStructure check so that non-structure input is
   * reported through Args first.
   */
  public static X509CertificateSubject of(Item structure) {
    Args.notNull(structure, "structure");
    Args.check(structure.isStructure(), "Expected a structure item");
    StructureItem in = (StructureItem) structure;
    Args.check(in.getTag() == Tag.X509_Certificate_Subject,
        "Expected tag " + Tag.X509_Certificate_Subject + ", but tag " + in.getTag());
    X509CertificateSubject out = new X509CertificateSubject();
    return (X509CertificateSubject) out.addAll(in.getValue());
  }

  /**
   * @param subjectDistinguishedName REQUIRED
   */
  public X509CertificateSubject setSubjectDistinguishedName(byte[] subjectDistinguishedName) {
    add(ByteStringItem.create(Tag.Subject_Distinguished_Name, subjectDistinguishedName));
    return this;
  }

  /**
   * @param subjectAlternativeName REQUIRED
   *                               Contains one or more alternative names using
   *                               either the RFC 822 electronic address,
   *                               or DNS name,
   *                               or IP address for the subject
   *                               of a Certificate.
   */
  public X509CertificateSubject setSubjectAlternativeName(byte[] subjectAlternativeName) {
    // The bytes are stored as given; this method does not split or parse the alternative names.
    add(ByteStringItem.create(Tag.Subject_Alternative_Name, subjectAlternativeName));
    return this;
  }
}
