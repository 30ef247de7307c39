/*
 * Answers questions about the active network connection and the SIM and telephony state. It uses
 * ConnectivityManager and TelephonyManager, both looked up once in the injected constructor. Each
 * call queries the current state again, so results reflect the moment of the call. The SIM
 * operator getters return null unless the SIM is ready, and the network operator getters return
 * null on CDMA phones.
 */
package nautilus.framework.mobile.android.core.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.google.inject.Inject;
import com.google.inject.Singleton;

@Singleton
public class NetworkCheckHelper {
    /**
     * Both managers are fetched once; the constructor is private, so instances come only from the
     * injector, as a singleton.
     */
    private ConnectivityManager connectivityManager;
    private TelephonyManager telephonyManager;

    @Inject
    private NetworkCheckHelper(Context context) {
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * Enum type indicating which type of connectionStatus the device is connected to.
     */
    public enum ConnectionType {
        WIFI,
        MOBILE,
        OTHER,
        DISCONNECTED
    }

    /**
     * getActiveNetworkInfo returns null when there is no default network, and that counts as not
     * connected.
     */
    public boolean isNetworkConnected() {
        NetworkInfo currentNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return (currentNetworkInfo != null && currentNetworkInfo.isConnected());
    }

    public ConnectionType getNetworkConnectionTypeAsEnum() {
        NetworkInfo currentNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // DISCONNECTED is the starting value, and a connected network whose type has no case in
        // the switch keeps it.
        ConnectionType connectionType = ConnectionType.DISCONNECTED;

        // The null check guards the switch, because isNetworkConnected reads the active network on
        // its own.
        if (isNetworkConnected() && currentNetworkInfo != null) {
            switch (currentNetworkInfo.getType()) {
                case ConnectivityManager.TYPE_MOBILE:
                    connectionType = ConnectionType.MOBILE;
                    break;
                case ConnectivityManager.TYPE_WIFI:
                // WiMAX is reported as WIFI.
                case ConnectivityManager.TYPE_WIMAX:
                    connectionType = ConnectionType.WIFI;
                    break;
                // Bluetooth and Ethernet networks are grouped as OTHER.
                case ConnectivityManager.TYPE_BLUETOOTH:
                case ConnectivityManager.TYPE_ETHERNET:
                    connectionType = ConnectionType.OTHER;
                    break;
            }
        }
        return connectionType;
    }

    private int getSimState() {
        return telephonyManager.getSimState();
    }

    public String getSimStateAsString() {
        switch (telephonyManager.getSimState()) {
            case TelephonyManager.SIM_STATE_ABSENT: return "SIM_STATE_ABSENT";
            case TelephonyManager.SIM_STATE_NETWORK_LOCKED: return "SIM_STATE_NETWORK_LOCKED";
            case TelephonyManager.SIM_STATE_PIN_REQUIRED: return "SIM_STATE_PIN_REQUIRED";
            case TelephonyManager.SIM_STATE_PUK_REQUIRED: return "SIM_STATE_PUK_REQUIRED";
            case TelephonyManager.SIM_STATE_READY: return "SIM_STATE_READY";
            // SIM_STATE_UNKNOWN and any other state value map to the same text.
            case TelephonyManager.SIM_STATE_UNKNOWN:
            default: return "SIM_STATE_UNKNOWN";
        }
    }

    public String getSimOperatorName() {
        // Returns null unless the SIM is ready, e.g. it returns null with SIM_STATE_ABSENT.
        return getSimState() == TelephonyManager.SIM_STATE_READY ? telephonyManager.getSimOperatorName() : null;
    }

    public String getSimOperatorCode() {
        return getSimState() == TelephonyManager.SIM_STATE_READY ? telephonyManager.getSimOperator() : null;
    }

    public String getNetworkOperatorName() {
        // On CDMA phones null is returned without querying the operator.
        return isOnCdma() ? null : telephonyManager.getNetworkOperatorName();
    }

    public String getNetworkOperatorCode() {
        return isOnCdma() ? null : telephonyManager.getNetworkOperator();
    }

    private boolean isOnCdma() {
        return telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA;
    }
}
