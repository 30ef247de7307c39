/*
 * Collects the fields a client sends to create or change an event: name, description, address,
 * avatar, start and end times, maximum count, a premium value, price, coordinates and event type.
 * It is a plain bean, so each field stays null until its setter is called. Nothing in the class
 * checks that the end follows the start or that a price is present.
 */
package sk.ixrenex.android.groupin.integration.model;

import java.math.BigDecimal;

import org.threeten.bp.ZonedDateTime;

/**
 * Request body of adding or editing an event.
 */
public class EventInput {

    private String name;
    private String description;
    private String address;
    private String avatar;
    private ZonedDateTime startDate;
    private ZonedDateTime endDate;
    private Integer maxCount;
    /**
     * Stored as an Integer, not a boolean, and the class does not restrict which numbers it holds.
     */
    private Integer premium;
    private BigDecimal price;
    /**
     * Latitude and longitude are BigDecimal, so coordinates keep the exact decimal digits they are
     * set with.
     */
    private BigDecimal latitude;
    private BigDecimal longitude;
    /**
     * This is the same EventType that EventInfo carries back.
     */
    private EventType eventType;

    public EventInput() {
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

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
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

    public Integer getPremium() {
        return premium;
    }

    public void setPremium(Integer premium) {
        this.premium = premium;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public BigDecimal getLatitude() {
        return latitude;
    }

    public void setLatitude(BigDecimal latitude) {
        this.latitude = latitude;
    }

    public BigDecimal getLongitude() {
        return longitude;
    }

    public void setLongitude(BigDecimal longitude) {
        this.longitude = longitude;
    }

    public EventType getEventType() {
        return eventType;
    }

    public void setEventType(EventType eventType) {
        this.eventType = eventType;
    }
}
