/*
 * Wraps a KMIP Link structure as a tagged item tree. Setters append a Link Type enumeration and a
 * Linked Object Identifier text string as children, and the getters read them back by tag. The
 * static of method turns a generic structure item into this type after checking it, so decoded
 * data and hand-built links share the same accessors.
 */
package cn.lanriza.api.kmip.object;

import cn.lanriza.api.Args;
import cn.lanriza.api.kmip.enumeration.LinkType;
import cn.lanriza.api.kmip.enumeration.Tag;
import cn.lanriza.api.kmip.item.EnumerationItem;
import cn.lanriza.api.kmip.item.Item;
import cn.lanriza.api.kmip.item.StructureItem;
import cn.lanriza.api.kmip.item.TextStringItem;

public class Link extends StructureItem {

  public Link() {
    super(Tag.Link);
  }

  /**
   * Rejects null, non-structure and wrongly tagged input before copying the children of the given
   * item into a fresh Link. For example, a structure tagged Name fails the tag check with a
   * message naming both tags.
   */
  public static Link of(Item structure) {
    Args.notNull(structure, "structure");
    Args.check(structure.isStructure(), "Expected a structure item");
    StructureItem in = (StructureItem) structure;
    Args.check(in.getTag() == Tag.Link,
        "Expected tag " + Tag.Link + ", but tag " + in.getTag());
    Link out = new Link();
    return (Link) out.addAll(in.getValue());
  }

  /**
   * @param linkType REQUIRED
   */
  public Link set(LinkType linkType) {
    add(EnumerationItem.create(Tag.Link_Type, linkType));
    return this;
  }

  /**
   * @param linkedObjectIdentifier REQUIRED
   */
  public Link setLinkedObjectIdentifier(String linkedObjectIdentifier) {
    add(TextStringItem.create(Tag.Linked_Object_Identifier, linkedObjectIdentifier));
    return this;
  }

  /**
   * Reads the child tagged Link_Type and casts its enumeration value to LinkType.
   */
  public LinkType linkType() {
    return (LinkType) get(Tag.Link_Type).asEnumeration();
  }

  public String linkedObjectIdentifier() {
    return get(Tag.Linked_Object_Identifier).asTextString();
  }
}
