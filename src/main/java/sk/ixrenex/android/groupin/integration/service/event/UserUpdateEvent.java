/*
 * Wraps the result of the user update API call as an ApiEvent, holding the server's ApiResponse
 * or, on failure, the RetrofitError details.
 */
package sk.ixrenex.android.groupin.integration.service.event;

import retrofit.RetrofitError;

import sk.ixrenex.android.groupin.integration.model.ApiResponse;

/**
 * Event related to the user update API call.
 */
public class UserUpdateEvent extends ApiEvent {

    public final ApiResponse apiResponse;

    public UserUpdateEvent(ApiResponse apiResponse) {
        this.apiResponse = apiResponse;
    }

    public UserUpdateEvent(RetrofitError error) {
        // The status is -1 when the error carries no HTTP response.
        super(error.getKind(), error.getUrl(), error.getCause(), error.getMessage(),
                error.getResponse() != null ? error.getResponse().getStatus() : -1, error);
        this.apiResponse = null;
    }
}
