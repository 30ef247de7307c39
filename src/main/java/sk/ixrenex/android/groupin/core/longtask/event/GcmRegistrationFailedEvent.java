package sk.ixrenex.android.groupin.core.longtask.event;

/**
 * Event: GCM registration failed.
 */
public class GcmRegistrationFailedEvent {

}
