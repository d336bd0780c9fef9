/*
 * Represents one part of a split key as a Split_Key structure. Integer setters record the total
 * number of parts, this part's identifier and the threshold. An enumeration gives the split
 * method, a big integer gives the prime field size, and a key block holds the part's material.
 * Each setter appends a child and returns this, and each getter looks the child up by tag and
 * converts it.
 */
package cn.lanriza.api.kmip.object.managed;

import cn.lanriza.api.kmip.enumeration.SplitKeyMethod;
import cn.lanriza.api.kmip.enumeration.Tag;
import cn.lanriza.api.kmip.item.BigIntegerItem;
import cn.lanriza.api.kmip.item.EnumerationItem;
import cn.lanriza.api.kmip.item.IntegerItem;
import cn.lanriza.api.kmip.object.KeyBlock;

import java.math.BigInteger;

public class SplitKey extends ManagedObject {
    public SplitKey() {
        super(Tag.Split_Key);
    }

    public SplitKey setSplitKeyParts(int splitKeyParts) {
        add(IntegerItem.create(Tag.Split_Key_Parts, splitKeyParts));
        return this;
    }

    public Integer getSplitKeyParts() {
        return get(Tag.Split_Key_Parts).asInteger();
    }

    public SplitKey setKeyPartIdentifier(int keyPartIdentifier) {
        add(IntegerItem.create(Tag.Key_Part_Identifier, keyPartIdentifier));
        return this;
    }

    public Integer getKeyPartIdentifier() {
        return get(Tag.Key_Part_Identifier).asInteger();
    }

    public SplitKey setSplitKeyThreshold(int splitKeyThreshold) {
        add(IntegerItem.create(Tag.Split_Key_Threshold, splitKeyThreshold));
        return this;
    }

    public Integer getSplitKeyThreshold() {
        return get(Tag.Split_Key_Threshold).asInteger();
    }

    public SplitKey set(SplitKeyMethod splitKeyMethod) {
        add(EnumerationItem.create(Tag.Split_Key_Method, splitKeyMethod));
        return this;
    }

    public SplitKeyMethod getSplitKeyMethod() {
        return (SplitKeyMethod) get(Tag.Split_Key_Method).asEnumeration();
    }

    /**
     * This set overload is chosen by the BigInteger argument type, so it always writes
     * Prime_Field_Size; no other BigInteger field exists in this class.
     */
    public SplitKey set(BigInteger primeFieldSize) {
        add(BigIntegerItem.create(Tag.Prime_Field_Size, primeFieldSize));
        return this;
    }

    public BigInteger getPrimeFieldSize() {
        return get(Tag.Prime_Field_Size).asBigInteger();
    }

    public SplitKey set(KeyBlock keyBlock) {
        add(keyBlock);
        return this;
    }

    public KeyBlock getKeyBlocK() {
        return KeyBlock.of(get(Tag.Key_Block));
    }

}
