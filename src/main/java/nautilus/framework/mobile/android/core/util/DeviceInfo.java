/*
 * Collects display size, density bucket and telephony identifiers once, in the injected
 * constructor, and exposes them through getters. Build-related values are read from Build on each
 * call instead. Telephony values are copied straight from TelephonyManager and may be null, e.g.
 * when no SIM is present.
 */
package nautilus.framework.mobile.android.core.util;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.util.ArrayMap;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.WindowManager;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.Map;

/**
 * Container class for some device/hw information. This gives information on display, IDs, etc.
 */
@Singleton
public class DeviceInfo {
    /**
     * Holds width and height in the display's natural orientation, after the swap done in the
     * constructor.
     */
    private final Point screenSize;
    private final String androidId;
    private final String imei;
    private final String deviceSoftwareVersion;
    private final String iccid;
    private final String imsi;
    private final String density;
    private final String phoneNumber;

    @Inject
    public DeviceInfo(Context appContext) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
        // getMetrics reports the size in the current orientation, so the raw values depend on how
        // the device is held.
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        screenSize = new Point();
        screenSize.set(displayMetrics.widthPixels, displayMetrics.heightPixels);
        int rotation = windowManager.getDefaultDisplay().getRotation();
        // For a 90 or 270 degree rotation the axes are swapped back, e.g. a 1920x1080 reading on a
        // portrait-natural phone held in landscape becomes width 1080 and height 1920.
        if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) {
            screenSize.set(screenSize.y, screenSize.x); // need to swap width/height
        }
        androidId = Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        TelephonyManager telephonyManager = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
        imei = telephonyManager.getDeviceId();
        deviceSoftwareVersion = telephonyManager.getDeviceSoftwareVersion();
        iccid = telephonyManager.getSimSerialNumber();
        imsi = telephonyManager.getSubscriberId();
        phoneNumber = telephonyManager.getLine1Number();

        // Maps densityDpi to a resource qualifier name. Only the four buckets put below are
        // mapped, so any other dpi, e.g. 480, yields unknown.
        Map<Integer, String> densityStrings = new ArrayMap<>(6);
        densityStrings.put(DisplayMetrics.DENSITY_LOW, "ldpi");
        densityStrings.put(DisplayMetrics.DENSITY_MEDIUM, "mdpi");
        densityStrings.put(DisplayMetrics.DENSITY_HIGH, "hdpi");
        densityStrings.put(DisplayMetrics.DENSITY_XHIGH, "xhdpi");

        // The density is read from the context's resources, not from the display metrics fetched
        // above.
        String tmpDensity = densityStrings.get(appContext.getResources().getDisplayMetrics().densityDpi);
        if (tmpDensity == null) {
            tmpDensity = "unknown";
        }
        density = tmpDensity;
    }

    public int getScreenWidth() {
        return screenSize.x;
    }

    public int getScreenHeight() {
        return screenSize.y;
    }

    public String getAndroidId() {
        return androidId;
    }

    public String getImei() {
        return imei;
    }

    public String getAndroidVersion() {
        return Build.VERSION.RELEASE;
    }

    public String getPhoneModel() {
        return Build.MODEL;
    }

    /**
     * Avoids repeating the maker: manufacturer Maker with model Maker X1 gives Maker X1, while
     * model X1 gives Maker X1 too. startsWith is case sensitive.
     */
    public String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return model;
        } else {
            return manufacturer + " " + model;
        }
    }

    public String getDeviceSoftwareVersion() {
        return deviceSoftwareVersion;
    }

    public String getIccid() {
        return iccid;
    }

    public String getImsi() {
        return imsi;
    }

    /**
     * Returns the API level as text, e.g. 19, rather than the release string returned by
     * getAndroidVersion.
     */
    public String getFirmwareVersion() {
        return Integer.toString(Build.VERSION.SDK_INT);
    }

    public String getDensityAsText() {
        return density;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }
}
