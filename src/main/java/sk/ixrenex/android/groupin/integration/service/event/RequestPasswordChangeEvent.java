/*
 * Reports the outcome of the password change request call as an ApiEvent with no payload: success
 * through the empty constructor, failure through the RetrofitError one.
 */
package sk.ixrenex.android.groupin.integration.service.event;

import retrofit.RetrofitError;

/**
 * Event related to the password change request API call.
 */
public class RequestPasswordChangeEvent extends ApiEvent {

    public RequestPasswordChangeEvent() {

    }

    public RequestPasswordChangeEvent(RetrofitError retrofitError) {
        // The original error is passed last, next to the parts taken from it.
        super(retrofitError.getKind(), retrofitError.getUrl(), retrofitError.getCause(),
                retrofitError.getMessage(),
                retrofitError.getResponse() != null ? retrofitError.getResponse().getStatus() : -1,
                retrofitError);
    }
}
