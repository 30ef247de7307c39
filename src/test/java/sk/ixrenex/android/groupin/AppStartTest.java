/*
 * Starts the whole app under Robolectric and checks two start-up effects. The first screen is
 * LoginActivity with its three sign-in buttons visible, and a push registration id has been stored
 * in the persistent cache. With RecordingApplication in place, an uncaught exception is written to
 * CrashLogStore and then handed on to the handler that was the default before the app started.
 */
package sk.ixrenex.android.groupin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import nautilus.framework.mobile.android.core.cache.Cache;
import nautilus.framework.mobile.android.core.cache.persistent.Persistent;
import nautilus.framework.mobile.android.core.crashlog.CrashLogStore;

import com.google.inject.Key;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import roboguice.RoboGuice;

import sk.ixrenex.android.groupin.core.cache.CacheId;
import sk.ixrenex.android.groupin.core.ui.login.LoginActivity;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startReachesSignInWithItsButtonsAndRegistersForPush() throws Exception {
        AppHost host = AppHost.start();

        assertTrue(host.current() instanceof LoginActivity);
        for (int id : new int[]{R.id.btn_signin_facebook, R.id.btn_signin_google, R.id.btn_login_email}) {
            assertEquals(View.VISIBLE, host.current().findViewById(id).getVisibility());
        }
        // The cache is fetched from the application's injector under the Persistent annotation, so
        // it is the persistent Cache binding rather than any other.
        Cache cache = RoboGuice.getInjector(RuntimeEnvironment.getApplication()).getInstance(Key.get(Cache.class, Persistent.class));
        assertNotNull(cache.get(CacheId.GCM_REGISTRATION_ID, String.class));
    }

    /** The app with a recording handler in place of the platform's, before the app wraps it. */
    public static class RecordingApplication extends GroupinApplication {
        /**
         * Static so the test can read it after the runner has created the application instance.
         */
        static final List<Throwable> passedOn = new ArrayList<>();

        @Override
        public void onCreate() {
            // Installed before super.onCreate so the app finds this handler as the existing
            // default and wraps it; set afterwards, it would replace the app's handler instead.
            Thread.setDefaultUncaughtExceptionHandler((thread, e) -> passedOn.add(e));
            super.onCreate();
        }
    }

    @Test
    @Config(application = RecordingApplication.class)
    public void uncaughtExceptionIsStoredInTheCrashLogAndPassedOn() {
        CrashLogStore crashLog = RoboGuice.getInjector(RuntimeEnvironment.getApplication()).getInstance(CrashLogStore.class);
        RuntimeException crash = new IllegalStateException("boom");

        // Calls the current default handler directly, which by now is the app's handler, instead
        // of letting an exception escape on a thread.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);

        assertEquals(1, crashLog.getCount());
        assertEquals("boom", crashLog.getEntries().get(0).getThrowable().getMessage());
        // The very same exception object must reach the recorded handler, exactly once.
        assertEquals(List.of(crash), RecordingApplication.passedOn);
    }
}
