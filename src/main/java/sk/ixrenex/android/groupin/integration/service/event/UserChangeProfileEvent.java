/*
 * Wraps the result of the user profile change API call as an ApiEvent, carrying the
 * ChangeUserProfileOutput on success or RetrofitError details on failure.
 */
package sk.ixrenex.android.groupin.integration.service.event;

import retrofit.RetrofitError;

import sk.ixrenex.android.groupin.integration.model.ChangeUserProfileOutput;

/**
 * Event related to the user profile change API call.
 */
public class UserChangeProfileEvent extends ApiEvent {

    public final ChangeUserProfileOutput userProfileOutput;

    public UserChangeProfileEvent(ChangeUserProfileOutput userProfileOutput) {
        this.userProfileOutput = userProfileOutput;
    }

    /**
     * On the failure path the status is -1 when there is no response, and the output stays null.
     */
    public UserChangeProfileEvent(RetrofitError error) {
        super(error.getKind(), error.getUrl(), error.getCause(), error.getMessage(),
                error.getResponse() != null ? error.getResponse().getStatus() : -1, error);
        this.userProfileOutput = null;
    }
}
