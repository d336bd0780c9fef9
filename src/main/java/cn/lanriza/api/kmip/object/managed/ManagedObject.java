/*
 * Base for managed objects: a structure item whose tag each subclass passes in.
 */
package cn.lanriza.api.kmip.object.managed;

import cn.lanriza.api.kmip.enumeration.Tag;
import cn.lanriza.api.kmip.item.StructureItem;

public class ManagedObject extends StructureItem {
    public ManagedObject(Tag tag) {
        super(tag);
    }
}
