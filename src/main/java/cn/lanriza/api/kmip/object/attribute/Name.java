/*
 * Models the KMIP Name attribute as a structure with a Name Type enumeration and a Name Value text
 * string. Setters append these children and return this for chaining, and of wraps a decoded Name
 * structure after checking it.
 */
package cn.lanriza.api.kmip.object.attribute;

import cn.lanriza.api.Args;
import cn.lanriza.api.kmip.enumeration.NameType;
import cn.lanriza.api.kmip.enumeration.Tag;
import cn.lanriza.api.kmip.item.EnumerationItem;
import cn.lanriza.api.kmip.item.Item;
import cn.lanriza.api.kmip.item.StructureItem;
import cn.lanriza.api.kmip.item.TextStringItem;

public class Name extends StructureItem {

  public Name() {
    super(Tag.Name);
  }

  /**
   * PublicKeyTemplateAttributes.getName relies on these checks to turn its Name child into a typed
   * Name.
   */
  public static Name of(Item structure) {
    Args.notNull(structure, "structure");
    Args.check(structure.isStructure(), "Expected a structure item");
    StructureItem in = (StructureItem) structure;
    Args.check(in.getTag() == Tag.Name,
        "Expected tag " + Tag.Name + ", but tag " + in.getTag());
    Name out = new Name();
    return (Name) out.addAll(in.getValue());
  }

  /**
   * @param nameType REQUIRED
   */
  public Name set(NameType nameType) {
    // Encodes the type as an enumeration child tagged Name_Type.
    add(EnumerationItem.create(Tag.Name_Type, nameType));
    return this;
  }

  /**
   * @param nameValue REQUIRED
   */
  public Name setNameValue(String nameValue) {
    add(TextStringItem.create(Tag.Name_Value, nameValue));
    return this;
  }
}
