// Stand-in for Crashlytics (not served here): crash reports stay on this machine, in the log.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
