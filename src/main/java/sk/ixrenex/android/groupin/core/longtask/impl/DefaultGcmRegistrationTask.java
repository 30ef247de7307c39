/*
 * Runs registration off the main thread and reports the outcome only through the event bus.
 * execute starts the task on a pool thread, where doInBackground asks InstanceID for a token for
 * the sender id resource. It posts a sticky complete event carrying that token, or a sticky failed
 * event on IOException, so subscribers that register after the task ends still receive the result.
 */
package sk.ixrenex.android.groupin.core.longtask.impl;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.iid.InstanceID;
import com.google.inject.Inject;

import de.greenrobot.event.EventBus;

import java.io.IOException;

import roboguice.util.Ln;

import sk.ixrenex.android.groupin.R;
import sk.ixrenex.android.groupin.core.longtask.GcmRegistrationTask;
import sk.ixrenex.android.groupin.core.longtask.event.GcmRegistrationCompleteEvent;
import sk.ixrenex.android.groupin.core.longtask.event.GcmRegistrationFailedEvent;

/**
 * Default implementation of GCM registration task.
 */
public class DefaultGcmRegistrationTask extends AsyncTask<Void, Void, Void> implements GcmRegistrationTask {

    private final EventBus eventBus;
    private final Context context;

    @Inject
    public DefaultGcmRegistrationTask(EventBus eventBus, Context context) {
        this.eventBus = eventBus;
        this.context = context;
    }

    @Override
    public void execute() {
        // Using the shared pool lets this run alongside other AsyncTasks rather than queue on the
        // serial default executor; like any AsyncTask, an instance can be started only once.
        executeOnExecutor(THREAD_POOL_EXECUTOR);
    }

    @Override
    protected Void doInBackground(Void... params) {

        InstanceID instanceID = InstanceID.getInstance(context);
        try {
            // Blocking network call, which is why it runs here rather than on the main thread.
            String registrationId = instanceID.getToken(context.getString(R.string.gcm_sender_id), "GCM", null);
            Ln.d("Got registrationId = '%s' from GCM. Now going to post a GcmRegistrationCompleteEvent.", registrationId);
            eventBus.postSticky(new GcmRegistrationCompleteEvent(registrationId));
        } catch (IOException e) {
            Ln.e(e, "Error during GCM registration");
            eventBus.postSticky(new GcmRegistrationFailedEvent());
        }

        return null;
    }

}
