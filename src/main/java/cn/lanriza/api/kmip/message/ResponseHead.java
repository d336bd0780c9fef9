/*
 * Wraps a response-header structure item as a ResponseHead. of checks that the given item is
 * non-null, is a structure and carries the Response_Header tag, then copies its child items into a
 * fresh ResponseHead.
 */
package cn.lanriza.api.kmip.message;

import cn.lanriza.api.Args;
import cn.lanriza.api.kmip.enumeration.Tag;
import cn.lanriza.api.kmip.item.Item;
import cn.lanriza.api.kmip.item.StructureItem;

public class ResponseHead extends StructureItem {

    public ResponseHead() {
        super(Tag.Response_Header);
    }

    public static ResponseHead of(Item item) {
        Args.notNull(item, "structure");
        Args.check(item.isStructure(), "Expected a structure item");
        final StructureItem structure = (StructureItem) item;
        Args.check(structure.getTag() == Tag.Response_Header, "Expected tag " + Tag.Response_Header + ", but tag " + structure.getTag());
        // The cast succeeds only if addAll returns an object of this type, such as the new
        // instance it was called on.
        return (ResponseHead) new ResponseHead().addAll(structure.getValue());
    }
}
