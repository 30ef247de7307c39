package sk.ixrenex.android.groupin.integration.model;

import java.util.List;

/**
 * One page of an event's attendance. A null list with the same checksum means unchanged.
 */
public class EventAttendanceList extends ApiResponse {

    private String checksum;
    private List<EventAttendanceItem> eventAttendanceListItems;

    public EventAttendanceList() {
    }

    public String getChecksum() {
        return checksum;
    }

    public void setChecksum(String checksum) {
        this.checksum = checksum;
    }

    public List<EventAttendanceItem> getEventAttendanceListItems() {
        return eventAttendanceListItems;
    }

    public void setEventAttendanceListItems(List<EventAttendanceItem> eventAttendanceListItems) {
        this.eventAttendanceListItems = eventAttendanceListItems;
    }
}
