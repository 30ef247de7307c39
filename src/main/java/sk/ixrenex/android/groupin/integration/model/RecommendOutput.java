/*
 * ApiResponse extended with one BigDecimal total of points, null until the setter runs.
 */
package sk.ixrenex.android.groupin.integration.model;

import java.math.BigDecimal;

public class RecommendOutput extends ApiResponse {

    BigDecimal totalPoints;

    public BigDecimal getTotalPoints() {
        return totalPoints;
    }

    public void setTotalPoints(BigDecimal totalPoints) {
        this.totalPoints = totalPoints;
    }
}
