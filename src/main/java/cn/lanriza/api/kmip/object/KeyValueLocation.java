package cn.lanriza.api.kmip.object;

import cn.lanriza.api.kmip.enumeration.Tag;
import cn.lanriza.api.kmip.item.StructureItem;

/**
 * Children are added with add(...); no caller sets them through typed setters yet.
 */
public class KeyValueLocation extends StructureItem {

    public KeyValueLocation() {
        super(Tag.Key_Value_Location);
    }
}
