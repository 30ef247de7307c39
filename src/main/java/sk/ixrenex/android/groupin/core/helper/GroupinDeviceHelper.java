package sk.ixrenex.android.groupin.core.helper;

import android.annotation.SuppressLint;
import android.os.Build;

import javax.inject.Inject;
import javax.inject.Singleton;

import nautilus.framework.mobile.android.core.cache.Cache;
import nautilus.framework.mobile.android.core.cache.persistent.Persistent;
import nautilus.framework.mobile.android.core.util.DeviceInfo;

import sk.ixrenex.android.groupin.BuildConfig;
import sk.ixrenex.android.groupin.core.cache.CacheId;

/**
 * Helper class for handle some device information
 */
@Singleton
public class GroupinDeviceHelper {

    @Inject private DeviceInfo deviceInfo;

    /**
     * Builds the device specification: client, version, platform, OS release, manufacturer, model
     * and screen size, separated by semicolons.
     *
     * @return device specification string
     */
    @SuppressLint("DefaultLocale")
    public String getDeviceSpecification() {
        // The client name is a fixed literal. Example output:
        // "SampleUser;7.0.9;Android;<release>;<manufacturer>;<model>;1080x1920" for a 1080 by 1920
        // screen.
        return String.format("%s;%s;%s;%s;%s;%s;%dx%d",
                "SampleUser", BuildConfig.VERSION_NAME, "Android", Build.VERSION.RELEASE, Build.MANUFACTURER, Build.MODEL,
                deviceInfo.getScreenWidth(),deviceInfo.getScreenHeight() );
    }

    // region DEVICE REGISTRATION HELPERS

    /**
     * The method determines whether the device was be registered into platform
     *
     * @param persistent persistent cache
     * @return true/false
     */
    public boolean isDeviceRegistered(@Persistent Cache persistent) {
        // The device counts as registered when any device UID string is stored in the persistent
        // cache.
        Object deviceUidObj = persistent.get(CacheId.DEVICE_UID, String.class);
        return (deviceUidObj != null);
    }

    /**
     * The method determine whether the device was be registered into gcm
     *
     * @param persistent persistent cache
     * @return true/false
     */
    public boolean isGcmRegistered(@Persistent Cache persistent) {
        // Returns true when a GCM registration id is already stored, and false when none is
        // cached.
        return persistent.get(CacheId.GCM_REGISTRATION_ID, String.class) != null;
    }

    //endregion
}
