/*
 * SM2 public key material, built by adding a recommended curve and a Q string to the Key_Material
 * structure.
 */
package cn.lanriza.api.kmip.object.material;

import cn.lanriza.api.kmip.enumeration.RecommendedCurve;
import cn.lanriza.api.kmip.enumeration.Tag;
import cn.lanriza.api.kmip.item.ByteStringItem;
import cn.lanriza.api.kmip.item.EnumerationItem;

public class SM2PublicKeyMaterial extends KeyMaterial {
    /**
     * Adds the same item as setRecommendedCurve but returns this subclass, so chained calls can go
     * on to setQ.
     */
    public SM2PublicKeyMaterial set(RecommendedCurve curve) {
        add(EnumerationItem.create(Tag.Recommended_Curve, curve));
        return this;
    }

    public SM2PublicKeyMaterial setQ(byte[] Q) {
        add(ByteStringItem.create(Tag.Q_String, Q));
        return this;
    }
}
