/*
 * Pairs one user with that user's attendance answer so the pair can travel in a Parcel or be
 * serialized.
 */
package sk.ixrenex.android.groupin.integration.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class EventAttendanceItem implements Parcelable, Serializable {
    private EventAttendanceType attendanceType;
    private UserEntity user;

    public EventAttendanceItem() {
    }

    /**
     * Reads in the order writeToParcel writes: the serialized enum, then the user. The user is
     * rebuilt with UserEntity's class loader so the Parcel can locate that class and its CREATOR.
     */
    public EventAttendanceItem(Parcel source) {
        attendanceType = (EventAttendanceType)source.readSerializable();
        user = source.readParcelable(UserEntity.class.getClassLoader());
    }

    public EventAttendanceItem(EventAttendanceType attendanceType, UserEntity user) {
        this.attendanceType = attendanceType;
        this.user = user;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(attendanceType);
        // Writes the user as a nested Parcelable with flags 0. This requires UserEntity to
        // implement Parcelable.
        dest.writeParcelable(user, 0);
    }

    public EventAttendanceType getAttendanceType() {
        return attendanceType;
    }

    public void setAttendanceType(EventAttendanceType attendanceType) {
        this.attendanceType = attendanceType;
    }

    public UserEntity getUser() {
        return user;
    }

    public void setUser(UserEntity user) {
        this.user = user;
    }
}
