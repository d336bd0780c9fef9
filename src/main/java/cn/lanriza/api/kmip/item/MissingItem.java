/*
 * Placeholder item with no tag, type or value that always prints a fixed marker.
 */
package cn.lanriza.api.kmip.item;

public class MissingItem extends Item {
    /**
     * Shared instance, although the public constructor still allows others.
     */
    public static final MissingItem INSTANCE = new MissingItem();

    public MissingItem() {
        super(null, null);
    }

    @Override
    public Object getValue() {
        return null;
    }

    @Override
    public String print(String prefix) {
        return "MissingItem: null";
    }
}
