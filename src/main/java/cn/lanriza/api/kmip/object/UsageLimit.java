/*
 * Models the KMIP Usage Limits structure through three chained setters: a total and a count are
 * appended as long items and a unit as an enumeration. The class name is singular, but the
 * structure tag it creates and checks is Usage_Limits, so of expects an item tagged Usage_Limits.
 */
package cn.lanriza.api.kmip.object;

import cn.lanriza.api.Args;
import cn.lanriza.api.kmip.enumeration.Tag;
import cn.lanriza.api.kmip.enumeration.UsageLimitsUnit;
import cn.lanriza.api.kmip.item.EnumerationItem;
import cn.lanriza.api.kmip.item.Item;
import cn.lanriza.api.kmip.item.LongItem;
import cn.lanriza.api.kmip.item.StructureItem;

public class UsageLimit extends StructureItem {

  public UsageLimit() {
    super(Tag.Usage_Limits);
  }

  /**
   * Fails on null, on non-structure items and on any tag other than Usage_Limits, then copies the
   * children into a new UsageLimit.
   */
  public static UsageLimit of(Item structure) {
    Args.notNull(structure, "structure");
    Args.check(structure.isStructure(), "Expected a structure item");
    StructureItem in = (StructureItem) structure;
    Args.check(in.getTag() == Tag.Usage_Limits,
        "Expected tag " + Tag.Usage_Limits + ", but tag " + in.getTag());
    UsageLimit out = new UsageLimit();
    return (UsageLimit) out.addAll(in.getValue());
  }

  /**
   * @param usageLimitsTotal REQUIRED
   */
  public UsageLimit setTotal(long usageLimitsTotal) {
    // Stores the value as a long item, so totals beyond the int range are kept.
    add(LongItem.create(Tag.Usage_Limits_Total, usageLimitsTotal));
    return this;
  }

  /**
   * @param usageLimitsCount REQUIRED
   */
  public UsageLimit setCount(long usageLimitsCount) {
    add(LongItem.create(Tag.Usage_Limits_Count, usageLimitsCount));
    return this;
  }

  /**
   * @param usageLimitsUnit REQUIRED
   */
  public UsageLimit setUnit(UsageLimitsUnit usageLimitsUnit) {
    add(EnumerationItem.create(Tag.Usage_Limits_Unit, usageLimitsUnit));
    return this;
  }
}
