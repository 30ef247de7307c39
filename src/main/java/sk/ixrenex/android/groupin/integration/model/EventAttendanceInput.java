/*
 * Carries the single attendance answer sent for an event. The answer is null until
 * setAttendanceType is called.
 */
package sk.ixrenex.android.groupin.integration.model;

public class EventAttendanceInput {

    private EventAttendanceType attendanceType;

    public EventAttendanceType getAttendanceType() {
        return attendanceType;
    }

    public void setAttendanceType(EventAttendanceType attendanceType) {
        this.attendanceType = attendanceType;
    }

}
