/*
 * Base structure tagged Response_Payload; the operation-specific payload classes here get this tag
 * through their implicit super() constructors.
 */
package cn.lanriza.api.kmip.message;

import cn.lanriza.api.kmip.enumeration.Tag;
import cn.lanriza.api.kmip.item.StructureItem;

public class ResponsePayload extends StructureItem {

    public ResponsePayload() {
        super(Tag.Response_Payload);
    }
}
