/*
 * Represents secret data as a Secret_Data structure with a Secret_Data_Type enumeration and a key
 * block. of() rebuilds one from a decoded item after checking that it is a structure tagged
 * Secret_Data. Setters append children, and getters read them back by tag.
 */
package cn.lanriza.api.kmip.object.managed;

import cn.lanriza.api.Args;
import cn.lanriza.api.kmip.enumeration.SecretDataType;
import cn.lanriza.api.kmip.enumeration.Tag;
import cn.lanriza.api.kmip.item.EnumerationItem;
import cn.lanriza.api.kmip.item.Item;
import cn.lanriza.api.kmip.item.StructureItem;
import cn.lanriza.api.kmip.object.KeyBlock;

public class SecretData extends ManagedObject {
    public SecretData() {
        super(Tag.Secret_Data);
    }

    public static SecretData of(Item structure) {
        Args.notNull(structure, "structure");
        Args.check(structure.isStructure(), "Expected a structure item");
        StructureItem s = (StructureItem) structure;
        Args.check(s.getTag() == Tag.Secret_Data, "Expected tag " + Tag.Secret_Data + ", but tag " + s.getTag());
        return (SecretData) new SecretData().addAll(s.getValue());
    }


    public SecretData set(KeyBlock keyBlock) {
        add(keyBlock);
        return this;
    }

    public KeyBlock getKeyBlocK() {
        return KeyBlock.of(get(Tag.Key_Block));
    }

    public SecretData set(SecretDataType secretDataType) {
        add(EnumerationItem.create(Tag.Secret_Data_Type, secretDataType));
        return this;
    }

    public SecretDataType getSecretDataType() {
        // The cast relies on the child having been written by set(SecretDataType) or decoded with
        // that enumeration type.
        return (SecretDataType) get(Tag.Secret_Data_Type).asEnumeration();
    }
}
