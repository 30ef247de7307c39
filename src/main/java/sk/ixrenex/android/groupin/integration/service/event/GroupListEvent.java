/*
 * Carries a list of groups as a GroupList, or the copied RetrofitError details with groupList null
 * when listing failed.
 */
package sk.ixrenex.android.groupin.integration.service.event;

import retrofit.RetrofitError;

import sk.ixrenex.android.groupin.integration.model.GroupList;

public class GroupListEvent extends ApiEvent
{
    public final GroupList groupList;

    public GroupListEvent(final GroupList groupList)
    {
        this.groupList = groupList;
    }

    public GroupListEvent(RetrofitError retrofitError)
    {
        // The status comes from the HTTP response when one is present and is -1 otherwise, for
        // example after a timeout.
        super(
            retrofitError.getKind(),
            retrofitError.getUrl(),
            retrofitError.getCause(),
            retrofitError.getMessage(),
            (retrofitError.getResponse() != null) ? retrofitError.getResponse().getStatus() : -1,
            retrofitError
        );
        this.groupList = null;
    }
}
