package cn.lanriza.api.kmip.object;

import cn.lanriza.api.Args;
import cn.lanriza.api.kmip.enumeration.Tag;
import cn.lanriza.api.kmip.item.Item;
import cn.lanriza.api.kmip.item.StructureItem;

/**
 * Children are added with add(...); no caller sets them through typed setters yet.
 */
public class KeyValueLocation extends StructureItem {

    public KeyValueLocation() {
        super(Tag.Key_Value_Location);
    }

    public static KeyValueLocation of(Item structure) {
        Args.notNull(structure, "structure");
        Args.check(structure.isStructure(), "Expected a structure item");
        StructureItem in = (StructureItem) structure;
        Args.check(in.getTag() == Tag.Key_Value_Location,
                "Expected tag " + Tag.Key_Value_Location + ", but tag " + in.getTag());
        return (KeyValueLocation) new KeyValueLocation().addAll(in.getValue());
    }
}
