/*
 * Generic base for attribute structures whose fluent methods return the concrete subtype, using
 * the self-bounded type parameter T.
 */
package cn.lanriza.api.kmip.object.attribute;

import cn.lanriza.api.kmip.enumeration.Tag;
import cn.lanriza.api.kmip.item.StructureItem;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;

public abstract class ObjectAttribute<T extends ObjectAttribute<T>> extends StructureItem {

  public ObjectAttribute(Tag tag) {
    super(tag);
  }

  public ObjectAttribute(Tag tag, byte[] value) {
    super(tag, value);
  }

  /**
   * Implementations supply the instance returned as T by the fluent methods, so chained calls keep
   * the subclass type.
   */
  public abstract T self();

  /**
   * @param activationDate OPTIONAL
   */
  public T activationDate(LocalDateTime activationDate) {
    return self();
  }

  /**
   * @param activationDate OPTIONAL
   */
  public T activationDate(OffsetDateTime activationDate) {
    return self();
  }

  /**
   * @param activationDate OPTIONAL
   */
  public T activationDate(Instant activationDate) {
    return self();
  }
}
