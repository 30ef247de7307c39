package sk.ixrenex.android.groupin.core.gcm;

import com.google.android.gms.iid.InstanceIDListenerService;

/**
 * Class for instanceID listener
 */
public class GroupinInstanceIDListenerService extends InstanceIDListenerService {

    /**
     * TAG variable for logging
     */
    private static final String TAG = "GroupinInstanceIDListenerService";

    //region Instance Of InstanceIDListenerService Methods

    /**
     * Token has been refreshed
     */
    @Override
    public void onTokenRefresh() {
        // TODO add registration id refresh during app session
    }

    //endregion
}
