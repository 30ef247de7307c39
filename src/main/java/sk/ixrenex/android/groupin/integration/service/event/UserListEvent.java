/*
 * Wraps the result of the user list API call as an ApiEvent, holding the UserList on success or
 * RetrofitError details on failure.
 */
package sk.ixrenex.android.groupin.integration.service.event;

import retrofit.RetrofitError;

import sk.ixrenex.android.groupin.integration.model.UserList;

/**
 * Event related to the user list API call.
 */
public class UserListEvent extends ApiEvent {

    public final UserList userList;

    public UserListEvent(UserList userList) {
        this.userList = userList;
    }

    public UserListEvent(RetrofitError error) {
        super(error.getKind(), error.getUrl(), error.getCause(), error.getMessage(),
                error.getResponse() != null ? error.getResponse().getStatus() : -1, error);
        // Null on failure, so readers should check it before use.
        this.userList = null;
    }
}
