/*
 * Names the wrapping key by its unique identifier, stored as a Text String child. The setter
 * returns this so calls can be chained.
 */
package cn.lanriza.api.kmip.object;

import cn.lanriza.api.kmip.enumeration.Tag;
import cn.lanriza.api.kmip.item.StructureItem;
import cn.lanriza.api.kmip.item.TextStringItem;

public class EncryptionKeyInformation extends StructureItem {

    public EncryptionKeyInformation() {
        super(Tag.Encryption_Key_Information);
    }

    public EncryptionKeyInformation setUniqueIdentifier(String value) {
        add(TextStringItem.create(Tag.Unique_Identifier, value));
        return this;
    }
}
