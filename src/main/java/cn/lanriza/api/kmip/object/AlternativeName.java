package cn.lanriza.api.kmip.object;

import cn.lanriza.api.Args;
import cn.lanriza.api.kmip.enumeration.Tag;
import cn.lanriza.api.kmip.item.Item;
import cn.lanriza.api.kmip.item.StructureItem;

/**
 * Children are added with add(...); no caller sets them through typed setters yet.
 */
public class AlternativeName extends StructureItem {

    public AlternativeName() {
        super(Tag.Alternative_Name);
    }

    public static AlternativeName of(Item structure) {
        Args.notNull(structure, "structure");
        Args.check(structure.isStructure(), "Expected a structure item");
        StructureItem in = (StructureItem) structure;
        Args.check(in.getTag() == Tag.Alternative_Name,
                "Expected tag " + Tag.Alternative_Name + ", but tag " + in.getTag());
        return (AlternativeName) new AlternativeName().addAll(in.getValue());
    }
}
