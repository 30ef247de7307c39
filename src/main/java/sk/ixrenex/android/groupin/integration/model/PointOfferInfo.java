/*
 * Describes one offer of points with its id, the point amount and a price value, as a plain bean
 * with getters and setters.
 */
package sk.ixrenex.android.groupin.integration.model;

import java.math.BigDecimal;

/**
 * One points offer: how many points and their in-app price.
 */
public class PointOfferInfo {

    private Integer id;
    /**
     * Points are a BigDecimal, not an integer, so fractional amounts can be represented exactly.
     */
    private BigDecimal points;
    private BigDecimal inAppPurchaseGoogle;

    public PointOfferInfo() {
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public BigDecimal getPoints() {
        return points;
    }

    public void setPoints(BigDecimal points) {
        this.points = points;
    }

    public BigDecimal getInAppPurchaseGoogle() {
        return inAppPurchaseGoogle;
    }

    public void setInAppPurchaseGoogle(BigDecimal inAppPurchaseGoogle) {
        this.inAppPurchaseGoogle = inAppPurchaseGoogle;
    }
}
