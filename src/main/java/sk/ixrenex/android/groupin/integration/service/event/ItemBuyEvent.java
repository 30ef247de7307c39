/*
 * Reports an item purchase as an ApiResponse on success, or as ApiEvent's error fields with
 * apiResponse null on failure.
 */
package sk.ixrenex.android.groupin.integration.service.event;

import retrofit.RetrofitError;

import sk.ixrenex.android.groupin.integration.model.ApiResponse;

public class ItemBuyEvent extends ApiEvent
{

    public final ApiResponse apiResponse;

    public ItemBuyEvent(
        final ApiResponse apiResponse)
    {
        this.apiResponse = apiResponse;
    }

    public ItemBuyEvent(RetrofitError retrofitError)
    {
        // A failed purchase with a server reply keeps its HTTP status and may carry a parsed
        // ApiResponse error body; without a reply the status is -1.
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
