/*
 * Specializes TemplateAttributes for the Private Key Template Attribute tag, so decoded structures
 * of that tag can be wrapped with a typed result.
 */
package cn.lanriza.api.kmip.object.attribute;

import cn.lanriza.api.Args;
import cn.lanriza.api.kmip.enumeration.Tag;
import cn.lanriza.api.kmip.item.Item;
import cn.lanriza.api.kmip.item.StructureItem;

public class PrivateKeyTemplateAttributes extends TemplateAttributes {

  public PrivateKeyTemplateAttributes() {
    super(Tag.Private_Key_Template_Attribute);
  }

  /**
   * Input must be a non-null structure tagged Private_Key_Template_Attribute; its children are
   * copied into a new instance.
   */
  public static PrivateKeyTemplateAttributes of(Item structure) {
    Args.notNull(structure, "structure");
    Args.check(structure.isStructure(), "Expected a structure item");
    StructureItem in = (StructureItem) structure;
    Args.check(in.getTag() == Tag.Private_Key_Template_Attribute,
        "Expected tag " + Tag.Private_Key_Template_Attribute + ", but tag " + in.getTag());
    PrivateKeyTemplateAttributes out = new PrivateKeyTemplateAttributes();
    return (PrivateKeyTemplateAttributes) out.addAll(in.getValue());
  }
}
