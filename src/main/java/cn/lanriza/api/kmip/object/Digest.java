package cn.lanriza.api.kmip.object;

import cn.lanriza.api.Args;
import cn.lanriza.api.kmip.enumeration.Tag;
import cn.lanriza.api.kmip.item.Item;
import cn.lanriza.api.kmip.item.StructureItem;

/**
 * Children are added with add(...); no caller sets them through typed setters yet.
 */
public class Digest extends StructureItem {

    public Digest() {
        super(Tag.Digest);
    }

    public static Digest of(Item structure) {
        Args.notNull(structure, "structure");
        Args.check(structure.isStructure(), "Expected a structure item");
        StructureItem in = (StructureItem) structure;
        Args.check(in.getTag() == Tag.Digest,
                "Expected tag " + Tag.Digest + ", but tag " + in.getTag());
        return (Digest) new Digest().addAll(in.getValue());
    }
}
