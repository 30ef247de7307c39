/*
 * Wraps the result of the user search API call as an ApiEvent, holding a UserLightList on success
 * or RetrofitError details on failure.
 */
package sk.ixrenex.android.groupin.integration.service.event;

import retrofit.RetrofitError;

import sk.ixrenex.android.groupin.integration.model.UserLightList;

/**
 * Event related to the user search API call.
 */
public class UserSearchEvent extends ApiEvent {

    /**
     * Typed UserLightList, unlike the UserList held by UserListEvent.
     */
    public final UserLightList userList;

    public UserSearchEvent(UserLightList userList) {
        this.userList = userList;
    }

    public UserSearchEvent(RetrofitError error) {
        super(error.getKind(), error.getUrl(), error.getCause(), error.getMessage(),
                error.getResponse() != null ? error.getResponse().getStatus() : -1, error);
        this.userList = null;
    }
}
