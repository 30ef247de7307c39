/*
 * Shows the splash layout and, on each resume, subscribes to the event bus and starts a GCM
 * registration task. The task's outcome arrives as either a completion or a failure event. Both
 * handlers clear that sticky event, open LoginActivity and finish the host activity. Only the
 * success path caches the registration ID first. Because the subscription is sticky, a result
 * posted as sticky while the fragment was paused is still handled on the next resume.
 */
package sk.ixrenex.android.groupin.core.ui.splash;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.inject.Inject;
import com.google.inject.Provider;

import de.greenrobot.event.EventBus;

import nautilus.framework.mobile.android.core.cache.Cache;
import nautilus.framework.mobile.android.core.cache.persistent.Persistent;

import roboguice.fragment.RoboFragment;
import roboguice.util.Ln;

import sk.ixrenex.android.groupin.R;
import sk.ixrenex.android.groupin.core.cache.CacheId;
import sk.ixrenex.android.groupin.core.longtask.GcmRegistrationTask;
import sk.ixrenex.android.groupin.core.longtask.event.GcmRegistrationCompleteEvent;
import sk.ixrenex.android.groupin.core.longtask.event.GcmRegistrationFailedEvent;
import sk.ixrenex.android.groupin.core.ui.login.LoginActivity;

/**
 * Splash fragment class.
 */
public class SplashFragment extends RoboFragment {

    /**
     * Used cache.
     */
    @Inject
    @Persistent
    private Cache cache;

    /**
     * Eventbus instance.
     */
    @Inject
    private EventBus eventBus;

    /**
     * The provider providing GCM registration task.
     */
    @Inject
    private Provider<GcmRegistrationTask> gcmRegistrationTaskProvider;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_splash, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();

        Ln.d("registering to eventBus");
        // Registering before starting the task means the fragment is already listening when a
        // result arrives. registerSticky also delivers any stored sticky result at once.
        eventBus.registerSticky(this);

        // This runs on every resume, so a pause and resume before a result arrives starts a second
        // registration.
        doGcmRegistration();
    }

    @Override
    public void onPause() {
        Ln.d("unregistering from eventBus");
        // After this, results are not delivered here; sticky ones are kept until the next
        // registerSticky.
        eventBus.unregister(this);

        super.onPause();
    }

    /**
     * Executes GCM registration task.
     */
    private void doGcmRegistration() {
        // The provider is asked for a task on each call.
        gcmRegistrationTaskProvider.get().execute();
    }

    /**
     * Event handler for GCM registration complete event.
     *
     * @param event event
     */
    public void onEvent(GcmRegistrationCompleteEvent event) {
        // used
        eventBus.removeStickyEvent(event);

        // Cache used GCM registration ID
        cache.put(CacheId.GCM_REGISTRATION_ID, event.registrationId);

        // start new activity
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        Ln.d("Calling startActivity to start LoginActivity");
        // The login screen receives no extras; the registration ID reaches it only through the
        // persistent cache.
        startActivity(intent);

        Ln.d("Calling finish() for the parent SplashActivity");
        // Finishing the host activity keeps back navigation from the login screen from returning
        // to the splash.
        getActivity().finish();
    }

    /**
     * Event handler for GCM registration failed event.
     *
     * @param event event
     */
    public void onEvent(GcmRegistrationFailedEvent event) {
        // used
        eventBus.removeStickyEvent(event);

        // The failure path matches the success path except that nothing is cached.
        Ln.i("Registration in GCM failed - continuing to LoginActivity without a GCM registration ID");

        // start new activity
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        Ln.d("Calling startActivity to start LoginActivity");
        startActivity(intent);

        Ln.d("Calling finish() for the parent SplashActivity");
        getActivity().finish();
    }
}
