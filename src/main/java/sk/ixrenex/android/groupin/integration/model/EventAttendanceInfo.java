/*
 * Holds the current user's attendance answer for an event, plus how many users are attending, not
 * attending and maybe attending. It implements Parcelable so it can travel in Android intents and
 * bundles, and Serializable for Java serialization. The Parcel constructor, writeToParcel and
 * CREATOR together make up the Parcel round trip, so all three must change together.
 */
package sk.ixrenex.android.groupin.integration.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class EventAttendanceInfo implements Parcelable, Serializable {

    private EventAttendanceType myAttendance;


    private Long attendingUsersCount;


    private Long notAttendingUsersCount;


    private Long maybeAttendingUsersCount;

    public EventAttendanceInfo() {
    }

    public EventAttendanceInfo(final EventAttendanceType myAttendance, final Long attendingUsersCount, final Long notAttendingUsersCount, final Long maybeAttendingUsersCount) {
        this.myAttendance = myAttendance;
        this.attendingUsersCount = attendingUsersCount;
        this.notAttendingUsersCount = notAttendingUsersCount;
        this.maybeAttendingUsersCount = maybeAttendingUsersCount;
    }

    /**
     * Reads the fields in the same order writeToParcel writes them: the enum first, then
     * attending, not attending and maybe attending. Reordering one method without the other
     * silently swaps the counts. Because readLong returns a primitive, none of the counts is null
     * after unparceling.
     */
    public EventAttendanceInfo(Parcel source) {
        myAttendance = (EventAttendanceType) source.readSerializable();
        attendingUsersCount = source.readLong();
        notAttendingUsersCount = source.readLong();
        maybeAttendingUsersCount = source.readLong();
    }

    /**
     * Getter for myAttendance.
     */
    public EventAttendanceType getMyAttendance() {
        return myAttendance;
    }

    /**
     * Setter for myAttendance.
     */
    public void setMyAttendance(final EventAttendanceType myAttendance) {
        this.myAttendance = myAttendance;
    }

    /**
     * Getter for attendingUsersCount.
     */
    public Long getAttendingUsersCount() {
        return attendingUsersCount;
    }

    /**
     * Setter for attendingUsersCount.
     */
    public void setAttendingUsersCount(final Long attendingUsersCount) {
        this.attendingUsersCount = attendingUsersCount;
    }

    /**
     * Getter for notAttendingUsersCount.
     */
    public Long getNotAttendingUsersCount() {
        return notAttendingUsersCount;
    }

    /**
     * Setter for notAttendingUsersCount.
     */
    public void setNotAttendingUsersCount(final Long notAttendingUsersCount) {
        this.notAttendingUsersCount = notAttendingUsersCount;
    }

    /**
     * Getter for maybeAttendingUsersCount.
     */
    public Long getMaybeAttendingUsersCount() {
        return maybeAttendingUsersCount;
    }

    /**
     * Setter for maybeAttendingUsersCount.
     */
    public void setMaybeAttendingUsersCount(final Long maybeAttendingUsersCount) {
        this.maybeAttendingUsersCount = maybeAttendingUsersCount;
    }

    /**
     * Returns 0 because no file descriptors are written into the Parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(myAttendance);
        dest.writeLong(attendingUsersCount);
        dest.writeLong(notAttendingUsersCount);
        dest.writeLong(maybeAttendingUsersCount);
    }

    /**
     * Android finds this static field by name to rebuild instances from a Parcel. newArray only
     * allocates an empty array of the requested size.
     */
    public static final Creator<EventAttendanceInfo> CREATOR = new Creator<EventAttendanceInfo>() {
        @Override
        public EventAttendanceInfo createFromParcel(Parcel source) {
            return new EventAttendanceInfo(source);
        }

        @Override
        public EventAttendanceInfo[] newArray(int size) {
            return new EventAttendanceInfo[size];
        }
    };
}
