/*
 * Reports an event deletion through a plain ApiResponse on success, or through ApiEvent's error
 * fields with apiResponse null on failure.
 */
package sk.ixrenex.android.groupin.integration.service.event;

import retrofit.RetrofitError;

import sk.ixrenex.android.groupin.integration.model.ApiResponse;

public class EventDeleteEvent extends ApiEvent
{
    public final ApiResponse apiResponse;

    public EventDeleteEvent(
        final ApiResponse apiResponse)
    {
        this.apiResponse = apiResponse;
    }

    public EventDeleteEvent(RetrofitError retrofitError)
    {
        super(
            retrofitError.getKind(),
            retrofitError.getUrl(),
            retrofitError.getCause(),
            retrofitError.getMessage(),
            (retrofitError.getResponse() != null) ? retrofitError.getResponse().getStatus() : -1,
            retrofitError
        );
        // The payload is null on this path, so readers use the inherited error getters instead.
        this.apiResponse = null;
    }
}
