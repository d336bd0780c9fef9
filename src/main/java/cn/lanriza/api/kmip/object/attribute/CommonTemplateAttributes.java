/*
 * Specializes TemplateAttributes for the Common Template Attribute tag, giving of a typed result
 * for decoded structures of that tag.
 */
package cn.lanriza.api.kmip.object.attribute;

import cn.lanriza.api.Args;
import cn.lanriza.api.kmip.enumeration.Tag;
import cn.lanriza.api.kmip.item.Item;
import cn.lanriza.api.kmip.item.StructureItem;

public class CommonTemplateAttributes extends TemplateAttributes {

  public CommonTemplateAttributes() {
    super(Tag.Common_Template_Attribute);
  }

  /**
   * Rejects null, non-structure or differently tagged input, then copies the children into a new
   * instance and casts the result back.
   */
  public static CommonTemplateAttributes of(Item structure) {
    Args.notNull(structure, "structure");
    Args.check(structure.isStructure(), "Expected a structure item");
    StructureItem in = (StructureItem) structure;
    Args.check(in.getTag() == Tag.Common_Template_Attribute,
        "Expected tag " + Tag.Common_Template_Attribute + ", but tag " + in.getTag());
    CommonTemplateAttributes out = new CommonTemplateAttributes();
    return (CommonTemplateAttributes) out.addAll(in.getValue());
  }
}
