/*
 * Turns taps on the audio notification's buttons into player commands. A play/pause broadcast is
 * copied, post and audio number included, into an intent that starts AudioPlayerService, whose
 * onStartCommand toggles playback; a stop broadcast is posted as an AudioStopRequestEvent that the
 * running service handles.
 */
package sk.ixrenex.android.groupin.core.ui.post.audio;

import android.content.Context;
import android.content.Intent;

import de.greenrobot.event.EventBus;

import javax.inject.Inject;

import roboguice.receiver.RoboBroadcastReceiver;
import roboguice.util.Ln;

import sk.ixrenex.android.groupin.integration.model.PostInfo;

/**
 * BroadcastReceiver receiving signals from the notification audio player fragment.
* It should dispatch the same play/pause/stop events to the audio player service.
 */
public class AudioPlayerControlsBroadcastReceiver extends RoboBroadcastReceiver {

    @Inject
    private EventBus eventBus;

    @Override
    protected void handleReceive(Context context, Intent intent) {
        super.handleReceive(context, intent);
        Ln.d("Received Intent " + intent + " with action " + intent.getAction());
        if (intent.getAction().equals(AudioPlayerService.INTENT_ACTION_PLAY_PAUSE)) {
            Intent targetIntent = new Intent(context, AudioPlayerService.class);
            PostInfo post  = intent.getParcelableExtra(AudioPlayerService.INTENT_PARAM_POST_INFO);
            // A missing audio number defaults to 0, the post's first audio.
            int audioNumber = intent.getIntExtra(AudioPlayerService.INTENT_PARAM_AUDIO_NUMBER, 0);
            Ln.d("Received intent audioNumber = %d and post = %s", audioNumber, post);
            targetIntent.putExtra(AudioPlayerService.INTENT_PARAM_POST_INFO, post);
            targetIntent.putExtra(AudioPlayerService.INTENT_PARAM_AUDIO_NUMBER, audioNumber);
            // Starting an already running service just delivers another onStartCommand, which
            // toggles play and pause.
            context.startService(targetIntent);
        } else if (intent.getAction().equals(AudioPlayerService.INTENT_ACTION_STOP)) {
            // Stop goes through EventBus instead of a service start, so when no service is
            // registered nothing is started.
            eventBus.post(new AudioStopRequestEvent());
        }
    }
}
