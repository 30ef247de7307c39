/*
 * Pairs the user returned from a profile change with the API status string.
 */
package sk.ixrenex.android.groupin.integration.model;

public class ChangeUserProfileOutput {

    /**
     * Both fields are package-private, so classes in this package can read and write them directly
     * without going through the setters.
     */
    UserEntity user;

    String apiResponseStatus;

    /**
     * Leaves user and apiResponseStatus null until set.
     */
    public ChangeUserProfileOutput() {
    }

    public ChangeUserProfileOutput(final UserEntity user, final String apiResponseStatus) {
        this.user = user;
        this.apiResponseStatus = apiResponseStatus;
    }

    /**
     * Getter for user.
     */
    public UserEntity getUser() {
        return user;
    }

    /**
     * Setter for user.
     */
    public void setUser(final UserEntity user) {
        this.user = user;
    }

    /**
     * Getter for apiResponseStatus.
     */
    public String getApiResponseStatus() {
        return apiResponseStatus;
    }

    /**
     * Setter for apiResponseStatus.
     */
    public void setApiResponseStatus(final String apiResponseStatus) {
        this.apiResponseStatus = apiResponseStatus;
    }
}
