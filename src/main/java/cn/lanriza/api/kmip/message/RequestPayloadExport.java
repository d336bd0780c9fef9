/*
 * Builds the request payload for an Export operation as a fluent chain, where each setter wraps
 * its argument in a tagged item and passes it to the inherited add, then returns this same
 * payload. No setter looks for an existing item with the same tag, so a repeated call passes a
 * second item to add.
 */
package cn.lanriza.api.kmip.message;

import cn.lanriza.api.kmip.enumeration.KeyCompressionType;
import cn.lanriza.api.kmip.enumeration.KeyFormatType;
import cn.lanriza.api.kmip.enumeration.KeyWrapType;
import cn.lanriza.api.kmip.enumeration.Tag;
import cn.lanriza.api.kmip.item.EnumerationItem;
import cn.lanriza.api.kmip.item.TextStringItem;
import cn.lanriza.api.kmip.object.KeyWrappingSpecification;

public class RequestPayloadExport extends RequestPayload {


    public RequestPayloadExport setUniqueIdentifier(String uniqueIdentifier) {
        add(TextStringItem.create(Tag.Unique_Identifier, uniqueIdentifier));
        return this;
    }

    /**
     * The enum overloads of set are chosen by argument type, and each one differs only in the tag
     * given to EnumerationItem.
     */
    public RequestPayloadExport set(KeyFormatType keyFormatType) {
        add(EnumerationItem.create(Tag.Key_Format_Type, keyFormatType));
        return this;
    }

    public RequestPayloadExport set(KeyWrapType keyWrapType) {
        add(EnumerationItem.create(Tag.Key_Wrap_Type, keyWrapType));
        return this;
    }

    public RequestPayloadExport set(KeyCompressionType keyCompressionType) {
        add(EnumerationItem.create(Tag.Key_Compression_Type, keyCompressionType));
        return this;
    }

    /**
     * The specification is passed to add without a wrapping item, so the payload holds it under
     * whatever tag it carries itself.
     */
    public RequestPayloadExport set(KeyWrappingSpecification spec) {
        add(spec);
        return this;
    }
}
