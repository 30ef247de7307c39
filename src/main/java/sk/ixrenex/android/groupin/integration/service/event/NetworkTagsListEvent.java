/*
 * Carries the network tag list as a TagsOutputDTO on success, or the RetrofitError details with
 * tags null on failure.
 */
package sk.ixrenex.android.groupin.integration.service.event;

import retrofit.RetrofitError;

import sk.ixrenex.android.groupin.integration.model.TagsOutputDTO;

public class NetworkTagsListEvent extends ApiEvent
{

    public final TagsOutputDTO tags;

    public NetworkTagsListEvent(
        final TagsOutputDTO tags)
    {
        this.tags = tags;
    }

    public NetworkTagsListEvent(RetrofitError retrofitError)
    {
        // getResponse() is null-checked, so an error without a reply gets status -1 rather than
        // throwing.
        super(
            retrofitError.getKind(),
            retrofitError.getUrl(),
            retrofitError.getCause(),
            retrofitError.getMessage(),
            (retrofitError.getResponse() != null) ? retrofitError.getResponse().getStatus() : -1,
            retrofitError
        );
        this.tags = null;
    }
}
