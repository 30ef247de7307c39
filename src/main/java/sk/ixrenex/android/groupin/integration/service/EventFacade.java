package sk.ixrenex.android.groupin.integration.service;

import java.math.BigDecimal;

import org.threeten.bp.ZonedDateTime;

import sk.ixrenex.android.groupin.integration.model.EventAttendanceType;
import sk.ixrenex.android.groupin.integration.model.EventType;

/**
 * Fee, reminder and participant arguments are boxed types, so null can be passed for each.
 */
public interface EventFacade
{
    void listNewestEvents();

    void listOlderEvents(final int lastEventId);

    void listOlderEventAttendance(final int lastAttendanceId, final int eventId);

    void listNewestEventAttendance(final int eventId);

    void changeAttendance(final int eventId, final EventAttendanceType eventAttendanceType);

    void deleteEvent(final int eventId);

    /**
     * Takes postId as a String and has no text argument, unlike editEvent.
     */
    void addEvent(
        final String postId,
        final String title,
        final String eventAddress,
        final String gpsCoords,
        final ZonedDateTime startDate,
        final ZonedDateTime endDate,
        final Integer remindPeriod,
        final Integer participants,
        final BigDecimal startFee,
        final BigDecimal midFee,
        final BigDecimal endFee,
        final EventType eventType);

    /**
     * Takes the event id as int and adds text; otherwise mirrors addEvent's arguments in the same
     * order.
     */
    void editEvent(
        final int eventId,
        final String title,
        final String text,
        final String eventAddress,
        final String gpsCoords,
        final ZonedDateTime startDate,
        final ZonedDateTime endDate,
        final Integer remindPeriod,
        final Integer participants,
        final BigDecimal startFee,
        final BigDecimal midFee,
        final BigDecimal endFee,
        final EventType eventType
    );

}
