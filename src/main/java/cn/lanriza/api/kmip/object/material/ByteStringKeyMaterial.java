/*
 * Key material carried as a bare byte string under the Key_Material tag, marked with the Material
 * interface.
 */
package cn.lanriza.api.kmip.object.material;

import cn.lanriza.api.kmip.enumeration.Tag;
import cn.lanriza.api.kmip.item.ByteStringItem;

/**
 * Key_Material=ByteArray
 */
public class ByteStringKeyMaterial extends ByteStringItem implements Material {
    public ByteStringKeyMaterial(byte[] value) {
        super(Tag.Key_Material, value);
    }
}
