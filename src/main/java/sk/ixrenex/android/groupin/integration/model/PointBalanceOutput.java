/*
 * Response adding one decimal points balance to the ApiResponse fields; the balance stays null
 * until set.
 */
package sk.ixrenex.android.groupin.integration.model;

import java.math.BigDecimal;

public class PointBalanceOutput extends ApiResponse {

    BigDecimal pointsBalance;

    public BigDecimal getPointsBalance() {
        return pointsBalance;
    }

    public void setPointsBalance(BigDecimal pointsBalance) {
        this.pointsBalance = pointsBalance;
    }
}
