/*
 * Reads a Create response payload into three values: object type, unique identifier and optional
 * template attributes. Each value is extracted once, in the constructor.
 */
package cn.lanriza.api.kms.operator;

import cn.lanriza.api.kmip.enumeration.ObjectType;
import cn.lanriza.api.kmip.enumeration.Tag;
import cn.lanriza.api.kmip.item.Item;
import cn.lanriza.api.kmip.item.StructureItem;
import cn.lanriza.api.kmip.object.attribute.TemplateAttributes;

import java.util.Optional;

/**
 * Decode from {@code StructureItem} to {@code Response}.
 */
public class SymmetricKeyCreateResponse {
    private final ObjectType objectType;
    private final String uniqueIdentifier;
    private final TemplateAttributes templateAttributes;

    public SymmetricKeyCreateResponse(StructureItem item) {
        // Object_Type and Unique_Identifier are treated as required; the casts and accessors
        // assume those items are present and of the right kinds.
        this.objectType = (ObjectType) item.get(Tag.Object_Type).asEnumeration();

        this.uniqueIdentifier = item.get(Tag.Unique_Identifier).asTextString();
        // A missing Template_Attribute, or one that is not a structure, leaves this null, so
        // callers must check it.
        this.templateAttributes = Optional.ofNullable(item.get(Tag.Template_Attribute))
                .filter(Item::isStructure)
                .map(TemplateAttributes::of)
                .orElse(null);
    }


    public ObjectType objectType() {
        return objectType;
    }

    public String uniqueIdentifier() {
        return uniqueIdentifier;
    }

    public TemplateAttributes templateAttributes() {
        return templateAttributes;
    }


}
