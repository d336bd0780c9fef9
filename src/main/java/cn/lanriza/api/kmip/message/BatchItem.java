/*
 * Structure tagged Batch_Item with no children at construction; subclasses add them.
 */
package cn.lanriza.api.kmip.message;

import cn.lanriza.api.kmip.enumeration.Tag;
import cn.lanriza.api.kmip.item.StructureItem;

public class BatchItem extends StructureItem {

    public BatchItem() {
        super(Tag.Batch_Item);
    }
}
