/*
 * Gives typed access to a KMIP Opaque Object structure, mainly for reading one decoded from a
 * response.
 */
package cn.lanriza.api.kmip.object;

import cn.lanriza.api.Args;
import cn.lanriza.api.kmip.enumeration.Tag;
import cn.lanriza.api.kmip.item.Item;
import cn.lanriza.api.kmip.item.StructureItem;

public class OpaqueObject extends StructureItem {

  public OpaqueObject() {
    super(Tag.Opaque_Object);
  }

  /**
   * Accepts only a structure item tagged Opaque_Object and moves its children into a new
   * OpaqueObject.
   */
  public static OpaqueObject of(Item structure) {
    Args.notNull(structure, "structure");
    Args.check(structure.isStructure(), "Expected a structure item");
    StructureItem in = (StructureItem) structure;
    Args.check(in.getTag() == Tag.Opaque_Object,
        "Expected tag " + Tag.Opaque_Object + ", but tag " + in.getTag());
    OpaqueObject out = new OpaqueObject();
    return (OpaqueObject) out.addAll(in.getValue());
  }

  /**
   * @return REQUIRED
   */
  public byte[] getOpaqueDataValue() {
    // Looks up the Opaque_Data_Value child by tag and returns it as raw bytes.
    return get(Tag.Opaque_Data_Value).asByteString();
  }
}
