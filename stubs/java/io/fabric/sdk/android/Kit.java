// Stand-in for Fabric's Kit (Fabric is not served here): a kit that Fabric.with starts.
package io.fabric.sdk.android;

import android.content.Context;

public abstract class Kit {

    /** Called once by Fabric.with. */
    protected void onStart(Context context) {
    }
}
