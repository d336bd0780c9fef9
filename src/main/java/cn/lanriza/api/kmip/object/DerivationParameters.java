/*
 * Builds a Derivation Parameters structure from a nested CryptographicParameters and byte-string
 * children for the initialization vector and the derivation data. Each setter returns this, so
 * calls chain.
 */
package cn.lanriza.api.kmip.object;

import cn.lanriza.api.kmip.enumeration.Tag;
import cn.lanriza.api.kmip.item.ByteStringItem;
import cn.lanriza.api.kmip.item.StructureItem;

public class DerivationParameters extends StructureItem {

    public DerivationParameters() {
        super(Tag.Derivation_Parameters);
    }

    /**
     * The nested structure is added as given, under its own Cryptographic Parameters tag, with no
     * null check.
     */
    public DerivationParameters setCryptographicParameters(CryptographicParameters value) {
        add(value);
        return this;
    }

    public DerivationParameters setInitializationVector(byte[] value) {
        add(ByteStringItem.create(Tag.Initialization_Vector, value));
        return this;
    }

    public DerivationParameters setDerivationData(byte[] value) {
        add(ByteStringItem.create(Tag.Derivation_Data, value));
        return this;
    }
}
