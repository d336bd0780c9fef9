/*
 * Assembles a Key Block structure, or reads one back. Setters add the format type, key value,
 * algorithm, length and wrapping data as children and return this. of rebuilds a typed KeyBlock
 * from a generic decoded item, and getKeyValue retrieves the Key Value child through KeyValue.of.
 */
package cn.lanriza.api.kmip.object;

import cn.lanriza.api.Args;
import cn.lanriza.api.kmip.enumeration.CryptographicAlgorithm;
import cn.lanriza.api.kmip.enumeration.KeyFormatType;
import cn.lanriza.api.kmip.enumeration.Tag;
import cn.lanriza.api.kmip.item.EnumerationItem;
import cn.lanriza.api.kmip.item.IntegerItem;
import cn.lanriza.api.kmip.item.Item;
import cn.lanriza.api.kmip.item.StructureItem;

public class KeyBlock extends StructureItem {

    public KeyBlock() {
        super(Tag.Key_Block);
    }

    /**
     * The checks run in order: null first, then whether the item is a structure, and only then the
     * cast and the tag check, so the cast itself cannot fail. A wrong tag is reported with both
     * tags in the message. The children are copied into a new KeyBlock, and the cast on the result
     * depends on addAll returning its receiver.
     */
    public static KeyBlock of(Item structure) {
        Args.notNull(structure, "structure");
        Args.check(structure.isStructure(), "Expected a structure item");
        StructureItem in = (StructureItem) structure;
        Args.check(in.getTag() == Tag.Key_Block,
                "Expected tag " + Tag.Key_Block + ", but tag " + in.getTag());
        return (KeyBlock) new KeyBlock().addAll(in.getValue());
    }

    public KeyBlock set(KeyFormatType value) {
        add(EnumerationItem.create(Tag.Key_Format_Type, value));
        return this;
    }

    public KeyBlock setKeyValue(KeyValue value) {
        add(value);
        return this;
    }

    /**
     * Whatever get returns goes to KeyValue.of. If that is null or not a structure, the argument
     * checks there reject it.
     */
    public KeyValue getKeyValue() {
        return KeyValue.of(get(Tag.Key_Value));
    }

    public KeyBlock set(CryptographicAlgorithm value) {
        add(EnumerationItem.create(Tag.Cryptographic_Algorithm, value));
        return this;
    }

    public KeyBlock setCryptographicLength(int value) {
        add(IntegerItem.create(Tag.Cryptographic_Length, value));
        return this;
    }

    public KeyBlock set(KeyWrappingData value) {
        add(value);
        return this;
    }
}
