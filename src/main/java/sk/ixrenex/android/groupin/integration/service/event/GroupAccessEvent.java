/*
 * Reports the outcome of accessing a group as an ApiResponse on success, or as ApiEvent's error
 * fields with apiResponse null.
 */
package sk.ixrenex.android.groupin.integration.service.event;

import retrofit.RetrofitError;

import sk.ixrenex.android.groupin.integration.model.ApiResponse;

public class GroupAccessEvent extends ApiEvent
{
    public final ApiResponse apiResponse;

    public GroupAccessEvent(
        final ApiResponse apiResponse)
    {
        this.apiResponse = apiResponse;
    }

    public GroupAccessEvent(RetrofitError retrofitError)
    {
        // A 401 reply gives responseStatus 401, which matches ResponseCode.UNAUTHORIZED; a network
        // error with no reply gives -1.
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
