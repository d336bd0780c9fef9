/*
 * Builds a Modify Attribute payload from a Unique_Identifier text item and a template attributes
 * structure.
 */
package cn.lanriza.api.kmip.message;

import cn.lanriza.api.kmip.enumeration.Tag;
import cn.lanriza.api.kmip.item.TextStringItem;
import cn.lanriza.api.kmip.object.attribute.TemplateAttributes;

public class RequestPayloadModifyAttribute extends RequestPayload {

    public RequestPayloadModifyAttribute setUniqueIdentifier(String value) {
        add(TextStringItem.create(Tag.Unique_Identifier, value));
        return this;
    }

    /**
     * The template attributes are added as one structure under their own tag and are not split
     * into single attributes.
     */
    public RequestPayloadModifyAttribute setAttribute(TemplateAttributes value) {

        add(value);

        return this;
    }
}
