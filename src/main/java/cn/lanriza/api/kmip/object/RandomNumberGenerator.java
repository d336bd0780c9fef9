/*
 * Models the KMIP Random Number Generator structure. Only the RNG Algorithm enumeration child can
 * be set, and of wraps an already decoded structure after checking that it is non-null, a
 * structure and tagged Random_Number_Generator.
 */
package cn.lanriza.api.kmip.object;

import cn.lanriza.api.Args;
import cn.lanriza.api.kmip.enumeration.RNGAlgorithm;
import cn.lanriza.api.kmip.enumeration.Tag;
import cn.lanriza.api.kmip.item.EnumerationItem;
import cn.lanriza.api.kmip.item.Item;
import cn.lanriza.api.kmip.item.StructureItem;

public class RandomNumberGenerator extends StructureItem {

  public RandomNumberGenerator() {
    super(Tag.Random_Number_Generator);
  }

  /**
   * An input with a different tag, such as Link, is rejected before any child is copied.
   */
  public static RandomNumberGenerator of(Item structure) {
    Args.notNull(structure, "structure");
    Args.check(structure.isStructure(), "Expected a structure item");
    StructureItem in = (StructureItem) structure;
    Args.check(in.getTag() == Tag.Random_Number_Generator,
        "Expected tag " + Tag.Random_Number_Generator + ", but tag " + in.getTag());
    RandomNumberGenerator out = new RandomNumberGenerator();
    return (RandomNumberGenerator) out.addAll(in.getValue());
  }

  /**
   * @param rngAlgorithm REQUIRED
   */
  public RandomNumberGenerator set(RNGAlgorithm rngAlgorithm) {
    // Encodes the algorithm as an enumeration child tagged RNG_Algorithm and returns this for
    // chaining.
    add(EnumerationItem.create(Tag.RNG_Algorithm, rngAlgorithm));
    return this;
  }
}
