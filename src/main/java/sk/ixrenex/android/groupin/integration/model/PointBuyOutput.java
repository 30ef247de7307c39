/*
 * Same shape as PointBalanceOutput: an ApiResponse with one BigDecimal points balance, null until
 * set.
 */
package sk.ixrenex.android.groupin.integration.model;

import java.math.BigDecimal;

public class PointBuyOutput extends ApiResponse {

    BigDecimal pointsBalance;

    public BigDecimal getPointsBalance() {
        return pointsBalance;
    }

    public void setPointsBalance(BigDecimal pointsBalance) {
        this.pointsBalance = pointsBalance;
    }
}
