/*
 * Reports the outcome of the register API call as an ApiEvent with no payload; the no-argument
 * constructor marks success and the error constructor marks failure.
 */
package sk.ixrenex.android.groupin.integration.service.event;

import retrofit.RetrofitError;

/**
 * Event related to the register API call.
 */
public class RegisterEvent extends ApiEvent {

    public RegisterEvent() {

    }

    public RegisterEvent(RetrofitError retrofitError) {
        // The status is -1 when the error has no HTTP response.
        super(retrofitError.getKind(), retrofitError.getUrl(), retrofitError.getCause(),
                retrofitError.getMessage(),
                retrofitError.getResponse() != null ? retrofitError.getResponse().getStatus() : -1,
                retrofitError);
    }
}
