/*
 * Reports an edited event, holding the updated EventInfo on success or ApiEvent's error details
 * with eventInfo null on failure.
 */
package sk.ixrenex.android.groupin.integration.service.event;

import retrofit.RetrofitError;

import sk.ixrenex.android.groupin.integration.model.EventInfo;

public class EventEditEvent extends ApiEvent
{
    public final EventInfo eventInfo;

    public EventEditEvent(
        final EventInfo eventInfo)
    {
        this.eventInfo = eventInfo;
    }

    public EventEditEvent(RetrofitError retrofitError)
    {
        // Kind, URL, cause and message come straight from retrofitError; the status is -1 if no
        // response arrived.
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
