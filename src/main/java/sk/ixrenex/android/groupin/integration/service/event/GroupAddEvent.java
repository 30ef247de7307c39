/*
 * Reports a created group, holding the returned GroupInfo on success or the RetrofitError details
 * with groupInfo null on failure.
 */
package sk.ixrenex.android.groupin.integration.service.event;

import retrofit.RetrofitError;

import sk.ixrenex.android.groupin.integration.model.GroupInfo;

public class GroupAddEvent extends ApiEvent
{
    public final GroupInfo groupInfo;

    public GroupAddEvent(
        final GroupInfo groupInfo)
    {
        this.groupInfo = groupInfo;
    }

    public GroupAddEvent(RetrofitError retrofitError)
    {
        // The status is the reply's HTTP code, or -1 when retrofitError carries no response.
        super(
            retrofitError.getKind(),
            retrofitError.getUrl(),
            retrofitError.getCause(),
            retrofitError.getMessage(),
            (retrofitError.getResponse() != null) ? retrofitError.getResponse().getStatus() : -1,
            retrofitError
        );
        this.groupInfo = null;
    }
}
