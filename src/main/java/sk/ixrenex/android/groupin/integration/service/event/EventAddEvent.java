/*
 * Reports a created event. The success constructor keeps the returned EventInfo and leaves the
 * error fields unset; the error constructor fills them and sets eventInfo to null.
 */
package sk.ixrenex.android.groupin.integration.service.event;

import retrofit.RetrofitError;

import sk.ixrenex.android.groupin.integration.model.EventInfo;

public class EventAddEvent extends ApiEvent
{
    public final EventInfo eventInfo;

    public EventAddEvent(
        final EventInfo eventInfo)
    {
        this.eventInfo = eventInfo;
    }

    public EventAddEvent(RetrofitError retrofitError)
    {
        // The status is -1 when retrofitError has no response, and the HTTP code otherwise.
        super(
            retrofitError.getKind(),
            retrofitError.getUrl(),
            retrofitError.getCause(),
            retrofitError.getMessage(),
            (retrofitError.getResponse() != null) ? retrofitError.getResponse().getStatus() : -1,
            retrofitError
        );
        this.eventInfo = null;
    }
}
