package sk.ixrenex.android.groupin.core.gcm;

import com.google.android.gms.iid.InstanceIDListenerService;

import roboguice.RoboGuice;

import sk.ixrenex.android.groupin.core.longtask.GcmRegistrationTask;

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
        RoboGuice.getInjector(getApplicationContext()).getInstance(GcmRegistrationTask.class).execute();
    }

    //endregion
}
