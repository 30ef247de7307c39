package sk.ixrenex.android.groupin.core.longtask.event;

/**
 * Event: GCM registration completed successfully.
 */
public class GcmRegistrationCompleteEvent {

    /**
     * Token returned by InstanceID.getToken; posted sticky so late subscribers still receive it.
     */
    public final String registrationId;

    /**
     * @param registrationId registration id obtained from GCM server
     */
    public GcmRegistrationCompleteEvent(String registrationId) {
        this.registrationId = registrationId;
    }

}
