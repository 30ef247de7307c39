/*
 * Carries a page of events as an EventList, or on failure the RetrofitError details with eventList
 * left null.
 */
package sk.ixrenex.android.groupin.integration.service.event;

import retrofit.RetrofitError;

import sk.ixrenex.android.groupin.integration.model.EventList;

public class EventListEvent extends ApiEvent
{

    public final EventList eventList;

    public EventListEvent(
        final EventList eventList)
    {
        this.eventList = eventList;
    }

    public EventListEvent(RetrofitError retrofitError)
    {
        // ApiEvent also tries to parse the error body here; the status is the HTTP code, or -1
        // without a response.
        super(
            retrofitError.getKind(),
            retrofitError.getUrl(),
            retrofitError.getCause(),
            retrofitError.getMessage(),
            (retrofitError.getResponse() != null) ? retrofitError.getResponse().getStatus() : -1,
            retrofitError
        );
        this.eventList = null;
    }
}
