/*
 * Reports a group deletion as an ApiResponse on success, or on failure as ApiEvent's error fields
 * with apiResponse null.
 */
package sk.ixrenex.android.groupin.integration.service.event;

import retrofit.RetrofitError;

import sk.ixrenex.android.groupin.integration.model.ApiResponse;

public class GroupDeleteEvent extends ApiEvent
{

    public final ApiResponse apiResponse;

    public GroupDeleteEvent(
        final ApiResponse apiResponse)
    {
        this.apiResponse = apiResponse;
    }

    public GroupDeleteEvent(RetrofitError retrofitError)
    {
        // ApiEvent parses any server error body into errorResponseBody; the status is -1 if there
        // was no reply.
        super(
            retrofitError.getKind(),
            retrofitError.getUrl(),
            retrofitError.getCause(),
            retrofitError.getMessage(),
            (retrofitError.getResponse() != null) ? retrofitError.getResponse().getStatus() : -1,
            retrofitError
        );
        this.apiResponse = null;
    }
}
