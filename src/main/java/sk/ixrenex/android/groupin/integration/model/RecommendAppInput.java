/*
 * Request holding one user id, boxed so it stays null until set.
 */
package sk.ixrenex.android.groupin.integration.model;

public class RecommendAppInput {

    Integer userId;

    public Integer getUserId() {
        return userId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }
}
