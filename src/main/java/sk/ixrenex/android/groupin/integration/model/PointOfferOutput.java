/*
 * ApiResponse holding a list of point offers; the list reference is stored and returned as is, and
 * is null until set.
 */
package sk.ixrenex.android.groupin.integration.model;

import java.util.List;

public class PointOfferOutput extends ApiResponse {

    List<PointOfferInfo> pointOffers;

    public List<PointOfferInfo> getPointOffers() {
        return pointOffers;
    }

    public void setPointOffers(List<PointOfferInfo> pointOffers) {
        this.pointOffers = pointOffers;
    }
}
