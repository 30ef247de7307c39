/*
 * Pairs an item id with a ShoppingItemType to form the body of a purchase request; both fields
 * stay null until their setters are called.
 */
package sk.ixrenex.android.groupin.integration.model;

/**
 * Request body of buying an item with points.
 */
public class ItemBuyInput {

    private Integer itemId;
    private ShoppingItemType itemType;

    public ItemBuyInput() {
    }

    public Integer getItemId() {
        return itemId;
    }

    public void setItemId(Integer itemId) {
        this.itemId = itemId;
    }

    public ShoppingItemType getItemType() {
        return itemType;
    }

    public void setItemType(ShoppingItemType itemType) {
        this.itemType = itemType;
    }
}
