package cn.lanriza.api.kmip.object;

import cn.lanriza.api.Args;
import cn.lanriza.api.kmip.enumeration.Tag;
import cn.lanriza.api.kmip.item.Item;
import cn.lanriza.api.kmip.item.StructureItem;
import cn.lanriza.api.kmip.item.TextStringItem;

public class EncryptionKeyInformation extends StructureItem {

    public EncryptionKeyInformation() {
        super(Tag.Encryption_Key_Information);
    }

    public static EncryptionKeyInformation of(Item structure) {
        Args.notNull(structure, "structure");
        Args.check(structure.isStructure(), "Expected a structure item");
        StructureItem in = (StructureItem) structure;
        Args.check(in.getTag() == Tag.Encryption_Key_Information,
                "Expected tag " + Tag.Encryption_Key_Information + ", but tag " + in.getTag());
        return (EncryptionKeyInformation) new EncryptionKeyInformation().addAll(in.getValue());
    }

    public EncryptionKeyInformation setUniqueIdentifier(String value) {
        add(TextStringItem.create(Tag.Unique_Identifier, value));
        return this;
    }
}
