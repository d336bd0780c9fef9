/*
 * Builds or wraps the KMIP MAC/Signature Key Information structure, which holds a Unique
 * Identifier text string and a Cryptographic Parameters structure as children. Setters return this
 * so calls chain. The of method converts a generic item after the same null, kind and tag checks
 * used by the other structure wrappers.
 */
package cn.lanriza.api.kmip.object;

import cn.lanriza.api.Args;
import cn.lanriza.api.kmip.enumeration.Tag;
import cn.lanriza.api.kmip.item.Item;
import cn.lanriza.api.kmip.item.StructureItem;
import cn.lanriza.api.kmip.item.TextStringItem;

public class MACSignatureKeyInformation extends StructureItem {

  public MACSignatureKeyInformation() {
    super(Tag.MAC_Signature_Key_Information);
  }

  /**
   * Copies the children of the checked input into a new instance, so the result has this class's
   * setters while holding the decoded content.
   */
  public static MACSignatureKeyInformation of(Item structure) {
    Args.notNull(structure, "structure");
    Args.check(structure.isStructure(), "Expected a structure item");
    StructureItem in = (StructureItem) structure;
    Args.check(in.getTag() == Tag.MAC_Signature_Key_Information,
        "Expected tag " + Tag.MAC_Signature_Key_Information + ", but tag " + in.getTag());
    MACSignatureKeyInformation out = new MACSignatureKeyInformation();
    return (MACSignatureKeyInformation) out.addAll(in.getValue());
  }

  /**
   * @param uniqueIdentifier REQUIRED
   */
  public MACSignatureKeyInformation setUniqueIdentifier(String uniqueIdentifier) {
    add(TextStringItem.create(Tag.Unique_Identifier, uniqueIdentifier));
    return this;
  }

  /**
   * @param cryptographicParameters REQUIRED
   */
  public MACSignatureKeyInformation set(CryptographicParameters cryptographicParameters) {
    // Appends the given structure unchanged, keeping whatever tag it already carries.
    add(cryptographicParameters);
    return this;
  }
}
