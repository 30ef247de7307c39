package sk.ixrenex.android.groupin.integration.service;

import sk.ixrenex.android.groupin.integration.model.ShoppingChannelType;
import sk.ixrenex.android.groupin.integration.model.ShoppingItemType;

/**
 * Every call returns void. Ids here are Integer, so null is accepted.
 */
public interface PointFacade
{
    void pointsBalance();

    void pointOffers();

    /**
     * pointPackageId is boxed, so it may be null, unlike the int ids on other facades.
     */
    void buyPoints(
        final ShoppingChannelType shoppingChannelType,
        final String packageName,
        final String skuNic,
        final String purchaseToken,
        final Integer pointPackageId);

    /**
     * itemType tells whether itemId names a group or a post.
     */
    void buyItem(final ShoppingItemType itemType, final Integer itemId);
}
