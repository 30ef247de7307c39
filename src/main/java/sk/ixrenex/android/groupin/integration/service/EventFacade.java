/*
 * Declares calls for listing events and their attendance in pages, changing attendance, and
 * creating, editing or deleting events. Every method returns void, so no result comes back from
 * the call itself.
 */
package sk.ixrenex.android.groupin.integration.service;

import java.math.BigDecimal;

import org.threeten.bp.ZonedDateTime;

import sk.ixrenex.android.groupin.integration.model.EventAttendanceType;
import sk.ixrenex.android.groupin.integration.model.EventType;

/**
 * Count, premium, price and position arguments are boxed types, so null can be passed for each.
 */
public interface EventFacade
{
    void listNewestEvents();

    /**
     * Pairs with listNewestEvents: the newest call takes no offset, while this one takes one to go
     * further back.
     */
    void listOlderEvents(final int offset);

    void listOlderEventAttendance(final int eventId, final int offset);

    void listNewestEventAttendance(final int eventId);

    void changeAttendance(final int eventId, final EventAttendanceType eventAttendanceType);

    void deleteEvent(final int eventId);

    /**
     * The dates are ZonedDateTime, so they keep their zone. Coordinates and price are BigDecimal,
     * so decimal values are not rounded to binary floating point.
     */
    void addEvent(
        final String name,
        final String description,
        final String address,
        final String avatar,
        final ZonedDateTime startDate,
        final ZonedDateTime endDate,
        final Integer maxCount,
        final Integer premium,
        final BigDecimal price,
        final BigDecimal latitude,
        final BigDecimal longitude,
        final EventType eventType);

    /**
     * Takes the event id, then addEvent's arguments in the same order.
     */
    void editEvent(
        final int eventId,
        final String name,
        final String description,
        final String address,
        final String avatar,
        final ZonedDateTime startDate,
        final ZonedDateTime endDate,
        final Integer maxCount,
        final Integer premium,
        final BigDecimal price,
        final BigDecimal latitude,
        final BigDecimal longitude,
        final EventType eventType
    );

}
