package cn.lanriza.api.kmip.object;

import cn.lanriza.api.Args;
import cn.lanriza.api.kmip.enumeration.Tag;
import cn.lanriza.api.kmip.item.Item;
import cn.lanriza.api.kmip.item.StructureItem;

/**
 * Children are added with add(...); no caller sets them through typed setters yet.
 */
public class ApplicationSpecificInformation extends StructureItem {

    public ApplicationSpecificInformation() {
        super(Tag.Application_Specific_Information);
    }

    public static ApplicationSpecificInformation of(Item structure) {
        Args.notNull(structure, "structure");
        Args.check(structure.isStructure(), "Expected a structure item");
        StructureItem in = (StructureItem) structure;
        Args.check(in.getTag() == Tag.Application_Specific_Information,
                "Expected tag " + Tag.Application_Specific_Information + ", but tag " + in.getTag());
        return (ApplicationSpecificInformation) new ApplicationSpecificInformation().addAll(in.getValue());
    }
}
