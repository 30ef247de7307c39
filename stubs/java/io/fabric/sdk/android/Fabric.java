// Stand-in for Fabric (not served here): starts the given kits, which only log on this machine.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {

    private static Fabric instance;

    public static synchronized Fabric with(Context context, Kit... kits) {
        if (instance == null) {
            instance = new Fabric();
            for (Kit kit : kits) {
                Log.i("Fabric", "starting " + kit.getClass().getSimpleName());
                kit.onStart(context.getApplicationContext());
            }
        }
        return instance;
    }
}
