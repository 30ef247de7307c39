package sk.ixrenex.android.groupin.core.network;

import android.content.Context;

import nautilus.framework.mobile.android.core.util.NetworkCheckHelper;

import roboguice.RoboGuice;

/**
 * Static access to the framework's NetworkCheckHelper for screens that check the connection.
 */
public final class NetworkUtil {

    /**
     * @return 0 when the device has no connection, 1 otherwise.
     */
    public static int getConnectivityStatus(Context context) {
        NetworkCheckHelper helper = RoboGuice.getInjector(context).getInstance(NetworkCheckHelper.class);
        return helper.isNetworkConnected() ? 1 : 0;
    }

    private NetworkUtil() {}
}
