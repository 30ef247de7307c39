package sk.ixrenex.android.groupin.integration.model;

import java.util.List;

/**
 * One page of a network's events. A null list with the same checksum means unchanged.
 */
public class EventList extends ApiResponse {

    private String checksum;
    private List<EventInfo> eventList;

    public EventList() {
    }

    public String getChecksum() {
        return checksum;
    }

    public void setChecksum(String checksum) {
        this.checksum = checksum;
    }

    public List<EventInfo> getEventList() {
        return eventList;
    }

    public void setEventList(List<EventInfo> eventList) {
        this.eventList = eventList;
    }
}
