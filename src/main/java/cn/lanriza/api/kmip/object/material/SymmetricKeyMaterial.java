/*
 * Symmetric key material: set() adds the key bytes under Tag.Key, as setKey does, but returns this
 * subclass.
 */
package cn.lanriza.api.kmip.object.material;

import cn.lanriza.api.kmip.enumeration.Tag;
import cn.lanriza.api.kmip.item.ByteStringItem;

public class SymmetricKeyMaterial extends KeyMaterial {
    public SymmetricKeyMaterial set(byte[] symmetricKey) {
        add(ByteStringItem.create(Tag.Key, symmetricKey));
        return this;
    }
}
