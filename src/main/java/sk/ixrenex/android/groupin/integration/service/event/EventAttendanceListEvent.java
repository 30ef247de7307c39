/*
 * Carries one page of an event's attendance as an EventAttendanceList. When the call failed, it
 * carries ApiEvent's error details instead, with the list null.
 */
package sk.ixrenex.android.groupin.integration.service.event;

import retrofit.RetrofitError;

import sk.ixrenex.android.groupin.integration.model.EventAttendanceList;

public class EventAttendanceListEvent extends ApiEvent
{

    public final EventAttendanceList eventAttendanceList;

    public EventAttendanceListEvent(
        final EventAttendanceList eventAttendanceList)
    {
        this.eventAttendanceList = eventAttendanceList;
    }

    public EventAttendanceListEvent(RetrofitError retrofitError)
    {
        // The ternary guards against getResponse() being null, which happens for errors without an
        // HTTP reply; those errors get status -1.
        super(
            retrofitError.getKind(),
            retrofitError.getUrl(),
            retrofitError.getCause(),
            retrofitError.getMessage(),
            (retrofitError.getResponse() != null) ? retrofitError.getResponse().getStatus() : -1,
            retrofitError
        );
        this.eventAttendanceList = null;
    }
}
