/*
 * Builds a Get request payload with the same fluent pattern as Export: each setter tags its value
 * (Unique_Identifier, Key_Format_Type, Key_Wrap_Type, Key_Compression_Type), hands it to the
 * inherited add and returns this. The order of calls sets the order in which add receives the
 * items.
 */
package cn.lanriza.api.kmip.message;

import cn.lanriza.api.kmip.enumeration.KeyCompressionType;
import cn.lanriza.api.kmip.enumeration.KeyFormatType;
import cn.lanriza.api.kmip.enumeration.KeyWrapType;
import cn.lanriza.api.kmip.enumeration.Tag;
import cn.lanriza.api.kmip.item.EnumerationItem;
import cn.lanriza.api.kmip.item.TextStringItem;
import cn.lanriza.api.kmip.object.KeyWrappingSpecification;

public class RequestPayloadGet extends RequestPayload {


    public RequestPayloadGet setUniqueIdentifier(String uniqueIdentifier) {
        add(TextStringItem.create(Tag.Unique_Identifier, uniqueIdentifier));
        return this;
    }

    /**
     * Java picks the overload from the static argument type, so a null literal passed to set would
     * be ambiguous and need a cast.
     */
    public RequestPayloadGet set(KeyFormatType keyFormatType) {
        add(EnumerationItem.create(Tag.Key_Format_Type, keyFormatType));
        return this;
    }

    public RequestPayloadGet set(KeyWrapType keyWrapType) {
        add(EnumerationItem.create(Tag.Key_Wrap_Type, keyWrapType));
        return this;
    }

    public RequestPayloadGet set(KeyCompressionType keyCompressionType) {
        add(EnumerationItem.create(Tag.Key_Compression_Type, keyCompressionType));
        return this;
    }

    /**
     * The wrapping specification goes to add as is, with no extra tag around it.
     */
    public RequestPayloadGet set(KeyWrappingSpecification spec) {
        add(spec);
        return this;
    }
}
