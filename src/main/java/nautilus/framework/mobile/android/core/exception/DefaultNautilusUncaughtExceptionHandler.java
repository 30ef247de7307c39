/*
 * Records every uncaught exception as a crash entry in the injected CrashLogStore. Through
 * replaceAndroidUncaughtExceptionHandler it reports that the platform's own handler should stay in
 * place.
 */
package nautilus.framework.mobile.android.core.exception;

import com.google.inject.Inject;

import nautilus.framework.mobile.android.core.crashlog.CrashLogEntry;
import nautilus.framework.mobile.android.core.crashlog.CrashLogStore;

import roboguice.util.Ln;

public class DefaultNautilusUncaughtExceptionHandler implements NautilusUncaughtExceptionHandler {
    private CrashLogStore crashLogStore;

    @Inject
    public DefaultNautilusUncaughtExceptionHandler(CrashLogStore crashLogStore) {
        this.crashLogStore = crashLogStore;
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        try {
            crashLogStore.insert(new CrashLogEntry(e));
        } catch (Throwable throwable) {
            try {
                Ln.e(throwable, "Failed to insert crash entry to database.");
            } catch (Throwable throwable2) {
                // Logging may fail as well; nothing more can be done here.
            }
        }
    }

    @Override
    public boolean replaceAndroidUncaughtExceptionHandler() {
        // Returning false asks the installer to keep the default handler and only notify this one.
        return false;
    }
}
