/*
 * The four attendance states of a user for an event. NO_RESPONSE means no answer has been given.
 */
package sk.ixrenex.android.groupin.integration.model;

public enum EventAttendanceType {

    NO_RESPONSE, ATTENDING, NOT_ATTENDING, MAYBE_ATTENDING

}
