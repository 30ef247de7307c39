/*
 * Carries one event's details as EventInfo on success, or the copied RetrofitError details with
 * eventInfo null on failure.
 */
package sk.ixrenex.android.groupin.integration.service.event;

import retrofit.RetrofitError;

import sk.ixrenex.android.groupin.integration.model.EventInfo;

public class EventDetailsEvent extends ApiEvent
{
    public final EventInfo eventInfo;

    public EventDetailsEvent(
        final EventInfo eventInfo)
    {
        this.eventInfo = eventInfo;
    }

    public EventDetailsEvent(RetrofitError retrofitError)
    {
        // getResponse() is checked before getStatus(), so an error without a reply yields status
        // -1 instead of a NullPointerException.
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
