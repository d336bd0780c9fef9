/*
 * Structure tagged Protocol_Version that holds major and minor integers in the order the setters
 * run. Call setMajor first to encode the major number first; each repeated call appends another
 * child.
 */
package cn.lanriza.api.kmip.message;

import cn.lanriza.api.kmip.enumeration.Tag;
import cn.lanriza.api.kmip.item.IntegerItem;
import cn.lanriza.api.kmip.item.StructureItem;

public class ProtocolVersion extends StructureItem {
    public ProtocolVersion() {
        super(Tag.Protocol_Version);
    }

    public ProtocolVersion setMajor(int version) {
        add(IntegerItem.create(Tag.Protocol_Version_Major, version));
        return this;
    }

    public ProtocolVersion setMinor(int version) {
        add(IntegerItem.create(Tag.Protocol_Version_Minor, version));
        return this;
    }
}
