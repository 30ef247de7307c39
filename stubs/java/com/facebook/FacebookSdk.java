// Stand-in for the Facebook SDK (see StandInAccount): nothing to initialise on this machine.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private static Context applicationContext;

    public static synchronized void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }

    public static boolean isInitialized() {
        return applicationContext != null;
    }

    private FacebookSdk() {}
}
