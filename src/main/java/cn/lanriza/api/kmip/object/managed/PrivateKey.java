/*
 * Represents a private key as a Private_Key structure that holds a key block. of() rebuilds one
 * from a decoded item, and getKeyBlock wraps the Key_Block child through KeyBlock.of.
 */
package cn.lanriza.api.kmip.object.managed;

import cn.lanriza.api.Args;
import cn.lanriza.api.kmip.enumeration.Tag;
import cn.lanriza.api.kmip.item.Item;
import cn.lanriza.api.kmip.item.StructureItem;
import cn.lanriza.api.kmip.object.KeyBlock;

public class PrivateKey extends ManagedObject {
    public PrivateKey() {
        super(Tag.Private_Key);
    }

    public static PrivateKey of(Item structure) {
        Args.notNull(structure, "structure");
        Args.check(structure.isStructure(), "Expected a structure item");
        StructureItem s = (StructureItem) structure;
        Args.check(s.getTag() == Tag.Private_Key, "Expected tag " + Tag.Private_Key + ", but tag " + s.getTag());
        // Copies the checked structure's children into a new PrivateKey so that callers get the
        // typed accessors.
        return (PrivateKey) new PrivateKey().addAll(s.getValue());
    }

    public PrivateKey set(KeyBlock keyBlock) {
        add(keyBlock);
        return this;
    }

    public KeyBlock getKeyBlock() {
        return KeyBlock.of(get(Tag.Key_Block));
    }
}
