/*
 * Mutable purchase request naming a shopping channel, a point package id and a Google in-app
 * payload. All three start null, and the class enforces no link between the channel and the
 * payload.
 */
package sk.ixrenex.android.groupin.integration.model;

public class PointBuyInput {

    ShoppingChannelType shoppingChannelType;

    /**
     * Boxed, so an unset package id is null rather than 0.
     */
    Integer pointPackageId;

    InAppPurchaseGooglePayload googlePayload;

    public ShoppingChannelType getShoppingChannelType() {
        return shoppingChannelType;
    }

    public void setShoppingChannelType(ShoppingChannelType shoppingChannelType) {
        this.shoppingChannelType = shoppingChannelType;
    }

    public Integer getPointPackageId() {
        return pointPackageId;
    }

    public void setPointPackageId(Integer pointPackageId) {
        this.pointPackageId = pointPackageId;
    }

    public InAppPurchaseGooglePayload getGooglePayload() {
        return googlePayload;
    }

    public void setGooglePayload(InAppPurchaseGooglePayload googlePayload) {
        this.googlePayload = googlePayload;
    }
}
