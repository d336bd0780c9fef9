/*
 * Specializes TemplateAttributes for the Public Key Template Attribute tag and adds typed access
 * to a Name child and an Attribute child. Setters append children and return this. Getters find a
 * child by tag and convert it through Name.of or Attribute.of, which recheck the child's kind and
 * tag.
 */
package cn.lanriza.api.kmip.object.attribute;

import cn.lanriza.api.Args;
import cn.lanriza.api.kmip.enumeration.Tag;
import cn.lanriza.api.kmip.item.Item;
import cn.lanriza.api.kmip.item.StructureItem;

public class PublicKeyTemplateAttributes extends TemplateAttributes {

  public PublicKeyTemplateAttributes() {
    super(Tag.Public_Key_Template_Attribute);
  }

  public static PublicKeyTemplateAttributes of(Item structure) {
    Args.notNull(structure, "structure");
    Args.check(structure.isStructure(), "Expected a structure item");
    StructureItem in = (StructureItem) structure;
    Args.check(in.getTag() == Tag.Public_Key_Template_Attribute,
        "Expected tag " + Tag.Public_Key_Template_Attribute + ", but tag " + in.getTag());
    PublicKeyTemplateAttributes out = new PublicKeyTemplateAttributes();
    return (PublicKeyTemplateAttributes) out.addAll(in.getValue());
  }

  /**
   * Appends the Name structure as a child; getName reads it back by Tag.Name.
   */
  public PublicKeyTemplateAttributes set(Name name) {
    add(name);
    return this;
  }

  @Override
  public Name getName() {
    // Builds a typed Name from the child found under Tag.Name, passing it through the checks in
    // Name.of.
    return Name.of(get(Tag.Name));
  }

  @Override
  public PublicKeyTemplateAttributes set(Attribute attribute) {
    add(attribute);
    return this;
  }

  @Override
  public Attribute getAttribute() {
    // Wraps the child tagged Attribute through Attribute.of, which checks it before copying its
    // children.
    return Attribute.of(get(Tag.Attribute));
  }
}
