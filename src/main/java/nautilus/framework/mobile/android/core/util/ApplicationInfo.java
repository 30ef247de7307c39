/*
 * Reads the app's version name, version code and display label from PackageManager once, in the
 * injected constructor, and keeps them for the life of the singleton. If the package lookup fails,
 * fallback values are kept and the error is logged.
 */
package nautilus.framework.mobile.android.core.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import roboguice.util.Ln;

/**
 * Container class for info related to the application. This class retrieves and caches values from PackageManager and ApplicationInfo.
 */
@Singleton
public class ApplicationInfo {
    private final String versionName;
    private final int versionCode;
    private final CharSequence applicationLabel;

    @Inject
    public ApplicationInfo(Context appContext) {
        // Fallbacks kept if a lookup below throws. If getPackageInfo succeeds but
        // getApplicationInfo throws, the version fields hold the real values while the label stays
        // Unknown.
        CharSequence tmpApplicationLabel = "Unknown";
        String tmpVersionName = "unknown";
        int tmpVersionCode = 0;
        try {
            PackageManager packageManager = appContext.getPackageManager();
            // Flag 0 requests no extra sections; only the basic version fields are read.
            PackageInfo packageInfo = packageManager.getPackageInfo(appContext.getPackageName(), 0);
            tmpVersionCode = packageInfo.versionCode;
            tmpVersionName = packageInfo.versionName;
            android.content.pm.ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageInfo.packageName, 0);
            tmpApplicationLabel = packageManager.getApplicationLabel(applicationInfo);

        } catch (PackageManager.NameNotFoundException e) {
            Ln.e(e);
        }
        // The temporaries let the final fields be assigned exactly once, after the try block.
        this.applicationLabel = tmpApplicationLabel;
        this.versionName = tmpVersionName;
        this.versionCode = tmpVersionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public CharSequence getApplicationLabel() {
        return applicationLabel;
    }
}
