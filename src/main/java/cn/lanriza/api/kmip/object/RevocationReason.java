/*
 * Builds the KMIP Revocation Reason structure from a required reason code enumeration and an
 * optional message string, each appended as a tagged child. Setters return this, so a caller
 * writes new RevocationReason().setRevocationReasonCode(code).setRevocationMessage(text). The of
 * method wraps a decoded structure of the same tag.
 */
package cn.lanriza.api.kmip.object;

import cn.lanriza.api.Args;
import cn.lanriza.api.kmip.enumeration.RevocationReasonCode;
import cn.lanriza.api.kmip.enumeration.Tag;
import cn.lanriza.api.kmip.item.EnumerationItem;
import cn.lanriza.api.kmip.item.Item;
import cn.lanriza.api.kmip.item.StructureItem;
import cn.lanriza.api.kmip.item.TextStringItem;

public class RevocationReason extends StructureItem {

  public RevocationReason() {
    super(Tag.Revocation_Reason);
  }

  /**
   * Validates the input, then copies its children so the typed setters work on decoded data.
   */
  public static RevocationReason of(Item structure) {
    Args.notNull(structure, "structure");
    Args.check(structure.isStructure(), "Expected a structure item");
    StructureItem in = (StructureItem) structure;
    Args.check(in.getTag() == Tag.Revocation_Reason,
        "Expected tag " + Tag.Revocation_Reason + ", but tag " + in.getTag());
    RevocationReason out = new RevocationReason();
    return (RevocationReason) out.addAll(in.getValue());
  }

  /**
   * @param revocationReasonCode REQUIRED
   */
  public RevocationReason setRevocationReasonCode(RevocationReasonCode revocationReasonCode) {
    add(EnumerationItem.create(Tag.Revocation_Reason_Code, revocationReasonCode));
    return this;
  }

  /**
   * @param revocationMessage OPTIONAL
   */
  public RevocationReason setRevocationMessage(String revocationMessage) {
    // Omitting this call leaves the structure without a message child.
    add(TextStringItem.create(Tag.Revocation_Message, revocationMessage));
    return this;
  }
}
