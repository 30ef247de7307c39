/*
 * Gives tests an AppHost already on the main screen by signing in through the e-mail form, for the
 * admin account, the member account or any credentials passed in. The check at the end fails the
 * calling test when the sign-in is refused.
 */
package sk.ixrenex.android.groupin;

import static org.junit.Assert.assertTrue;

import com.google.inject.Key;

import nautilus.framework.mobile.android.core.cache.Cache;
import nautilus.framework.mobile.android.core.cache.persistent.Persistent;

import org.robolectric.RuntimeEnvironment;

import roboguice.RoboGuice;

import sk.ixrenex.android.groupin.core.cache.CacheId;
import sk.ixrenex.android.groupin.core.ui.main.AppMainActivity;

/** Starts the app and signs in with e-mail and password, as a person would. */
public final class SignedIn {

    public static final String ADMIN = "admin@harborview.org";
    public static final String MEMBER = "member@harborview.org";

    public static AppHost as(String email, String password) throws Exception {
        // a sign-in remembered from an earlier start of this test is forgotten, as after a reinstall
        if (RoboGuice.getInjector(RuntimeEnvironment.getApplication()) != null) {
            Cache cache = RoboGuice.getInjector(RuntimeEnvironment.getApplication()).getInstance(Key.get(Cache.class, Persistent.class));
            cache.remove(CacheId.USER_LOGIN_TYPE);
            cache.remove(CacheId.USER_LOGIN_EMAIL);
            cache.remove(CacheId.USER_LOGIN_PASSWORD);
        }
        AppHost host = AppHost.start();
        // Each step is a tap or typed text on the current screen, in the order a person would use
        // them.
        host.click(R.id.btn_login_email);
        host.type(R.id.et_login_email, email);
        host.type(R.id.et_login_password, password);
        host.click(R.id.btn_email_login);
        assertTrue(host.current() instanceof AppMainActivity);
        return host;
    }

    public static AppHost admin() throws Exception {
        // This password must match what ReplacementServer holds for the account, or the
        // main-screen check in as fails.
        return as(ADMIN, "admin123");
    }

    public static AppHost member() throws Exception {
        return as(MEMBER, "member123");
    }

    private SignedIn() {}
}
