/*
 * Builds a Cryptographic Parameters structure through chained setters, each of which passes one
 * tagged child to add and returns this. The children are enumerations for block cipher mode,
 * padding and signature algorithm, a boolean for Random IV and an integer for Tag Length. Children
 * go to add in the order the setters are called.
 */
package cn.lanriza.api.kmip.object;

import cn.lanriza.api.kmip.enumeration.BlockCipherMode;
import cn.lanriza.api.kmip.enumeration.DigitalSignatureAlgorithm;
import cn.lanriza.api.kmip.enumeration.PaddingMethod;
import cn.lanriza.api.kmip.enumeration.Tag;
import cn.lanriza.api.kmip.item.BooleanItem;
import cn.lanriza.api.kmip.item.EnumerationItem;
import cn.lanriza.api.kmip.item.IntegerItem;
import cn.lanriza.api.kmip.item.StructureItem;

/**
 * The enumeration setters skip a null value, so optional mode, padding or algorithm can be passed
 * through as given.
 */
public class CryptographicParameters extends StructureItem {

    public CryptographicParameters() {
        super(Tag.Cryptographic_Parameters);
    }

    public CryptographicParameters set(BlockCipherMode value) {
        if (value != null) {
            add(EnumerationItem.create(Tag.Block_Cipher_Mode, value));
        }
        return this;
    }

    public CryptographicParameters set(PaddingMethod value) {
        if (value != null) {
            add(EnumerationItem.create(Tag.Padding_Method, value));
        }
        return this;
    }

    public CryptographicParameters set(DigitalSignatureAlgorithm value) {
        if (value != null) {
            add(EnumerationItem.create(Tag.Digital_Signature_Algorithm, value));
        }
        return this;
    }

    /**
     * The argument is a primitive, so there is no null to skip. Every call adds a Random IV child,
     * including a call with false.
     */
    public CryptographicParameters setRandomIV(boolean value) {
        add(BooleanItem.create(Tag.Random_IV, value));
        return this;
    }

    /**
     * Likewise adds a Tag Length child for any int, including zero or a negative value; nothing
     * here checks the range.
     */
    public CryptographicParameters setTagLength(int value) {
        add(IntegerItem.create(Tag.Tag_Length, value));
        return this;
    }
}
