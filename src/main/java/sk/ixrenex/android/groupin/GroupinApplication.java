/*
 * Sets up process-wide services when the app starts. After crash reporting is enabled, it records
 * the start time and builds the RoboGuice injector from the default module plus
 * GroupinConfigModule. The injector then fills this object's own fields. The injected
 * uncaught-exception handler is installed next, which is why injection must come first. A receiver
 * for completed downloads is registered, and the Ionicons icon font is made available. MultiDex is
 * installed in attachBaseContext, which runs before onCreate.
 */
package sk.ixrenex.android.groupin;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.IntentFilter;
import android.support.multidex.MultiDex;
import android.support.v4.app.FragmentManager;

import com.crashlytics.android.Crashlytics;
import com.google.inject.Inject;
import com.joanzapata.iconify.Iconify;
import com.joanzapata.iconify.fonts.IoniconsModule;

import io.fabric.sdk.android.Fabric;

import nautilus.framework.mobile.android.core.exception.NautilusUncaughtExceptionHandler;

import org.threeten.bp.LocalDateTime;

import roboguice.RoboGuice;
import roboguice.util.Ln;

import sk.ixrenex.android.groupin.core.config.modules.GroupinConfigModule;
import sk.ixrenex.android.groupin.core.helper.PdfDownloadFinishedBroadcastReceiver;

public class GroupinApplication extends Application {

	/**
	 * Optional injection leaves this null when no binding exists; setUpUncaughtExceptionHandler
	 * treats null as keeping the system handler.
	 */
	@Inject(optional = true)
	private NautilusUncaughtExceptionHandler uncaughtExceptionHandler;

    private LocalDateTime appStartTime;

	static {
		// Runs at class load, before onCreate builds any injector.
		RoboGuice.setUseAnnotationDatabases(false);
	}

    @Override
    public void onCreate() {
        super.onCreate();

		Fabric.with(this, new Crashlytics());
		FragmentManager.enableDebugLogging(BuildConfig.DEBUG);

        Ln.d("GroupinApp onCreate");
        // Read later through getAppStartTime; null until onCreate reaches this line.
        appStartTime = LocalDateTime.now();
        Ln.d("GroupinApp onCreate start time: %s", appStartTime);

        // injectMembers fills uncaughtExceptionHandler, which the next call reads.
        RoboGuice.getOrCreateBaseApplicationInjector(
            this,
            RoboGuice.DEFAULT_STAGE,
            RoboGuice.newDefaultRoboModule(this),
            new GroupinConfigModule()
        ).injectMembers(this);

        setUpUncaughtExceptionHandler();

		registerReceiver(new PdfDownloadFinishedBroadcastReceiver(), new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

		Iconify.with(new IoniconsModule());
    }

    private void setUpUncaughtExceptionHandler() {
        if(uncaughtExceptionHandler == null) {
            Ln.d("No implementation for NautilusUncaughtExceptionHandler. Using the original.");
            // There was no exception handler provided. Do nothing.
        } else if(uncaughtExceptionHandler.replaceAndroidUncaughtExceptionHandler()) {
            // Replace the Android system's UncaughtExceptionHandler
            Thread.setDefaultUncaughtExceptionHandler(uncaughtExceptionHandler);
        } else {
            // Wrap the Android system's UncaughtExceptionHandler
            final Thread.UncaughtExceptionHandler androidUEH = Thread.getDefaultUncaughtExceptionHandler();
            // The custom handler runs first; if it throws, the failure is logged and swallowed so
            // the system handler still receives the original exception.
            Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                public void uncaughtException(Thread t, Throwable e) {
                    try {
                        uncaughtExceptionHandler.uncaughtException(t, e);
                    } catch (Throwable t2) {
                        try {
                            Ln.e(t2, "Error in custom NautilusUncaughtExceptionHandler.");
                        } catch (Throwable e1) {
                            // nothing to do.
                        }
                    }
                    // androidUEH was captured before the replacement, so this reaches the previous
                    // handler instead of recursing into this wrapper.
                    androidUEH.uncaughtException(t, e);
                }
            });
        }
    }

    public LocalDateTime getAppStartTime() {
        return appStartTime;
    }

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Secondary dex files are loaded here, before onCreate needs classes stored in them.
		MultiDex.install(this);
	}
}
