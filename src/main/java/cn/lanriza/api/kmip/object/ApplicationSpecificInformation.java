package cn.lanriza.api.kmip.object;

import cn.lanriza.api.kmip.enumeration.Tag;
import cn.lanriza.api.kmip.item.StructureItem;

/**
 * Children are added with add(...); no caller sets them through typed setters yet.
 */
public class ApplicationSpecificInformation extends StructureItem {

    public ApplicationSpecificInformation() {
        super(Tag.Application_Specific_Information);
    }
}
