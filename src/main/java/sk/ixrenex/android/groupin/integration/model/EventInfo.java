/*
 * Describes one event: its id, texts, image URL, start and end times, capacity, type, price with
 * currency and an attendance summary, along with the status inherited from ApiResponse. It moves
 * between components as a Parcel. writeToParcel writes the twelve fields with writeValue and then
 * the status string, and the Parcel constructor, called by CREATOR, reads them back in exactly
 * that order. Each field is boxed or an object, so any of them can be null both before and after
 * the round trip.
 */
package sk.ixrenex.android.groupin.integration.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigDecimal;

import org.threeten.bp.ZonedDateTime;

/**
 * An event with its attendance summary. Parcelable only, so Intent.putExtra is not ambiguous.
 */
public class EventInfo extends ApiResponse implements Parcelable {

    private Integer eventId;
    private String name;
    private String description;
    private String eventAddress;
    private String avatarUrl;
    private ZonedDateTime startDate;
    private ZonedDateTime endDate;
    private Integer maxCount;
    private EventType eventType;
    /**
     * Price and currency are separate fields. Price is a BigDecimal, so an amount such as 9.99 is
     * kept exactly rather than as a binary float.
     */
    private BigDecimal price;
    private String currency;
    private EventAttendanceInfo attendance;

    public EventInfo() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    @SuppressWarnings("unchecked")
    public EventInfo(Parcel source) {
        // This loader is passed to every readValue so that app classes stored in the parcel
        // resolve when it is read.
        ClassLoader loader = EventInfo.class.getClassLoader();
        eventId = (Integer) source.readValue(loader);
        name = (String) source.readValue(loader);
        description = (String) source.readValue(loader);
        eventAddress = (String) source.readValue(loader);
        avatarUrl = (String) source.readValue(loader);
        // Dates go through readValue like the rest, so the order here must line up with
        // writeToParcel. Swapping startDate and endDate in only one of the two methods would
        // silently exchange them.
        startDate = (ZonedDateTime) source.readValue(loader);
        endDate = (ZonedDateTime) source.readValue(loader);
        maxCount = (Integer) source.readValue(loader);
        eventType = (EventType) source.readValue(loader);
        price = (BigDecimal) source.readValue(loader);
        currency = (String) source.readValue(loader);
        attendance = (EventAttendanceInfo) source.readValue(loader);
        // The status comes after all twelve fields, matching the final writeString in
        // writeToParcel.
        setApiResponseStatus(source.readString());
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(eventId);
        dest.writeValue(name);
        dest.writeValue(description);
        dest.writeValue(eventAddress);
        dest.writeValue(avatarUrl);
        // ZonedDateTime is not Parcelable, so writeValue stores it through Java serialization;
        // that is why the reading side casts the result of readValue.
        dest.writeValue(startDate);
        dest.writeValue(endDate);
        dest.writeValue(maxCount);
        dest.writeValue(eventType);
        dest.writeValue(price);
        dest.writeValue(currency);
        dest.writeValue(attendance);
        dest.writeString(getApiResponseStatus());
    }

    /**
     * Parcel and Intent extras use this to rebuild an EventInfo and to allocate typed arrays of
     * it.
     */
    public static final Parcelable.Creator<EventInfo> CREATOR = new Parcelable.Creator<EventInfo>() {
        @Override
        public EventInfo createFromParcel(Parcel source) {
            return new EventInfo(source);
        }

        @Override
        public EventInfo[] newArray(int size) {
            return new EventInfo[size];
        }
    };

    public Integer getEventId() {
        return eventId;
    }

    public void setEventId(Integer eventId) {
        this.eventId = eventId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getEventAddress() {
        return eventAddress;
    }

    public void setEventAddress(String eventAddress) {
        this.eventAddress = eventAddress;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public ZonedDateTime getStartDate() {
        return startDate;
    }

    public void setStartDate(ZonedDateTime startDate) {
        this.startDate = startDate;
    }

    public ZonedDateTime getEndDate() {
        return endDate;
    }

    public void setEndDate(ZonedDateTime endDate) {
        this.endDate = endDate;
    }

    public Integer getMaxCount() {
        return maxCount;
    }

    public void setMaxCount(Integer maxCount) {
        this.maxCount = maxCount;
    }

    public EventType getEventType() {
        return eventType;
    }

    public void setEventType(EventType eventType) {
        this.eventType = eventType;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public EventAttendanceInfo getAttendance() {
        return attendance;
    }

    public void setAttendance(EventAttendanceInfo attendance) {
        this.attendance = attendance;
    }
}
