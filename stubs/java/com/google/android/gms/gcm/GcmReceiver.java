// Stand-in for Google Play services' GcmReceiver (play-services-gcm is not served here, and
// Google's push service is not rebuilt): hands each push message it receives to the app's service
// that listens for the RECEIVE action, as Google Play services would.
package com.google.android.gms.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GcmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent message = new Intent(intent.getAction());
        message.setPackage(context.getPackageName());
        if (intent.getExtras() != null) {
            message.putExtras(intent.getExtras());
        }
        context.startService(message);
    }
}
