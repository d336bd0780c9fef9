/*
 * Holds KMIP protocol version 1.4 as shared static items: the major and minor integers, and a
 * Protocol_Version structure built from both when the class loads.
 */
package cn.lanriza.api.kmip;

import cn.lanriza.api.kmip.enumeration.Tag;
import cn.lanriza.api.kmip.item.IntegerItem;
import cn.lanriza.api.kmip.item.StructureItem;

public class KMIPConstants {
    public static final IntegerItem MAJOR_PROTOCOL_VERSION = new IntegerItem(Tag.Protocol_Version_Major, 1);
    public static final IntegerItem MINOR_PROTOCOL_VERSION = new IntegerItem(Tag.Protocol_Version_Minor, 4);
    public static final StructureItem PROTOCOL_VERSION = StructureItem.create(Tag.Protocol_Version)
            .addAll(MAJOR_PROTOCOL_VERSION, MINOR_PROTOCOL_VERSION);
}
