/*
 * Represents a generic KMIP Attribute: a structure whose name, optional reference and optional
 * value are appended as children and read back by tag. Callers set the name, then any reference
 * and value, chaining on the returned instance. The of method wraps a decoded Attribute structure
 * after checking its kind and tag.
 */
package cn.lanriza.api.kmip.object.attribute;

import cn.lanriza.api.Args;
import cn.lanriza.api.kmip.enumeration.Tag;
import cn.lanriza.api.kmip.item.IntegerItem;
import cn.lanriza.api.kmip.item.Item;
import cn.lanriza.api.kmip.item.StructureItem;
import cn.lanriza.api.kmip.item.TextStringItem;

/**
 * <pre>
 * Attribute Object Structure
 *
 * Structure
 *   Attribute Name        Type
 *   ---------------------------------
 *   Attribute Name        Text String   REQUIRED
 *   Attribute Reference   Integer       OPTIONAL
 *   Attribute Value       Varies        OPTIONAL
 * </pre>
 */
public class Attribute extends StructureItem {

  public Attribute() {
    super(Tag.Attribute);
  }

  /**
   * Copies the children of a checked Attribute structure into a new instance so the getters below
   * can read them.
   */
  public static Attribute of(Item structure) {
    Args.notNull(structure, "structure");
    Args.check(structure.isStructure(), "Expected a structure item");
    StructureItem in = (StructureItem) structure;
    Args.check(in.getTag() == Tag.Attribute,
        "Expected tag " + Tag.Attribute + ", but tag " + in.getTag());
    Attribute out = new Attribute();
    return (Attribute) out.addAll(in.getValue());
  }

  /**
   * @param attributeName REQUIRED
   */
  public Attribute setName(String attributeName) {
    add(TextStringItem.create(Tag.Attribute_Name, attributeName));
    return this;
  }

  public String getName() {
    return get(Tag.Attribute_Name).asTextString();
  }

  /**
   * @param attributeReference OPTIONAL
   */
  public Attribute setReference(int attributeReference) {
    // Stores the reference as an integer item tagged Attribute_Reference.
    add(IntegerItem.create(Tag.Attribute_Reference, attributeReference));
    return this;
  }

  /**
   * Returns the boxed Integer from the child tagged Attribute_Reference.
   */
  public Integer getReference() {
    return get(Tag.Attribute_Reference).asInteger();
  }

  /**
   * @param attributeValue OPTIONAL
   */
  public Attribute setAttributeValue(Item attributeValue) {
    // The item is appended with its own tag, while getAttributeValue looks up Tag.Attribute_Value,
    // so a value meant to be read back needs that tag.
    add(attributeValue);
    return this;
  }

  public Item getAttributeValue() {
    return get(Tag.Attribute_Value);
  }
}
