/*
 * Reports an edited group through the updated GroupInfo, or through ApiEvent's error data with
 * groupInfo null when the call failed.
 */
package sk.ixrenex.android.groupin.integration.service.event;

import retrofit.RetrofitError;

import sk.ixrenex.android.groupin.integration.model.GroupInfo;

public class GroupEditEvent extends ApiEvent
{
    public final GroupInfo groupInfo;

    public GroupEditEvent(
        final GroupInfo groupInfo)
    {
        this.groupInfo = groupInfo;
    }

    public GroupEditEvent(RetrofitError retrofitError)
    {
        // With no response the status is -1, which cannot be mistaken for a real HTTP code.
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
