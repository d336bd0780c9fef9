/*
 * Implementers supply their template attributes as one structure item.
 */
package cn.lanriza.api.kms;

import cn.lanriza.api.kmip.item.StructureItem;

public interface AttributeSetter {
    StructureItem templateAttributes();
}
