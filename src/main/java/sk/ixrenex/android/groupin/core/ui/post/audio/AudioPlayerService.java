/*
 * Plays one audio of a post, chosen by its index in the post's audio list, from a URL built by
 * S3ObjectUrlGenerator, and shows an ongoing notification with play/pause and stop buttons. Each
 * start command with the same post and index toggles play and pause, while a different post or
 * index first releases the current player. The notification buttons broadcast to
 * AudioPlayerControlsBroadcastReceiver, which either restarts this service with the same extras or
 * posts AudioStopRequestEvent. Stop, completion and destroy all end in release(), and the player
 * and paused fields are shared with the thread that play() starts.
 */
package sk.ixrenex.android.groupin.core.ui.post.audio;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;
import android.widget.Toast;

import de.greenrobot.event.EventBus;

import java.io.IOException;

import javax.inject.Inject;

import roboguice.service.RoboService;
import roboguice.util.Ln;

import sk.ixrenex.android.groupin.R;
import sk.ixrenex.android.groupin.core.network.aws.S3ObjectUrlGenerator;
import sk.ixrenex.android.groupin.integration.model.PostAudioEntity;
import sk.ixrenex.android.groupin.integration.model.PostInfo;

/**
 * Service responsible for playing the audio.
 */
public class AudioPlayerService extends RoboService
        implements MediaPlayer.OnCompletionListener {

    private static final String NOTIFICATION_TAG = "AudioManager";

    /**
     * The tag and id together name the single notification; each update replaces it and onDestroy
     * cancels it.
     */
    public static final int NOTIFICATION_ID = 9876;

    public static final String INTENT_BASE_NAME = "sk.ixrenex.android.groupin.audio";

    public static final String INTENT_ACTION_PLAY_PAUSE = INTENT_BASE_NAME + ".ACTION_PLAY_PAUSE";
    public static final String INTENT_ACTION_STOP       = INTENT_BASE_NAME + ".ACTION_STOP";

    public static final String INTENT_PARAM_POST_INFO    = INTENT_BASE_NAME + ".POST";
    public static final String INTENT_PARAM_AUDIO_NUMBER = INTENT_BASE_NAME + ".AUDIO_NR";

    /**
     * Distinct request codes keep the play/pause and stop PendingIntents from replacing each
     * other.
     */
    public static final int REQUEST_CODE_PLAY_PAUSE = 11001;
    public static final int REQUEST_CODE_STOP = 11002;

    @Inject
    private NotificationManager notificationManager;

    @Inject
    private S3ObjectUrlGenerator urlGenerator;

    @Inject
    private EventBus eventBus;

    private MediaPlayer mediaPlayer;

    private PostInfo post;

    private int audioNumber;

    /**
     * Starts true so that the first start command plays rather than pauses.
     */
    private boolean paused = true;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is driven only by start commands and stop events.
        return null;
    }

    /**
     * Runs on the main thread; stop() releases the player and stops the service, which also clears
     * the notification in onDestroy.
     */
    public void onEventMainThread(AudioStopRequestEvent event) {
        Ln.d("Received AudioStopRequestEvent");
        stop();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        eventBus.register(this);
        Ln.d("AudioPlayerService onCreate()");
    }

    @Override
    public void onDestroy() {
        Ln.d("AudioPlayerService onDestroy()");
        eventBus.unregister(this);
        release();
        notificationManager.cancel(NOTIFICATION_TAG, NOTIFICATION_ID);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Ln.d("onStartCommand(), currently paused = " + paused);
        super.onStartCommand(intent, flags, startId);
        // A null intent, as Android passes when it restarts a sticky service, changes nothing.
        if (intent != null) {
            PostInfo post = intent.getParcelableExtra(INTENT_PARAM_POST_INFO);
            int audioNumber = intent.getIntExtra(INTENT_PARAM_AUDIO_NUMBER, 0);
            // On the first command the stored post is null, so the new post is stored; e.g. asking
            // for audio 1 of the playing post releases audio 0, leaving paused true so playPause()
            // starts audio 1.
            if (!post.equals(this.post) || audioNumber != this.audioNumber) {
                Ln.d("Post with audios to play changed - going to release current resources (if any) and stop playback");
                release();
                this.post = post;
                this.audioNumber = audioNumber;
            }

            Ln.d("Audio nr.: %d, post: %s", audioNumber, post);
            // After a release paused is true, so this plays; with the same post and index already
            // playing it pauses.
            playPause();
        }

        return START_STICKY;
    }

    private void setUpNotification() {
        RemoteViews notificationContent =
                new RemoteViews(getPackageName(), R.layout.layout_audio_player_notification);

        notificationContent.setTextViewText(R.id.tv_audio_notification_text,
                new StringBuilder(
                        getResources().getString(R.string.groupin_audio_notification_title))
                        .append(' ')
                        .append(post.getPostTitle() == null ? post.getPostContent() : post.getPostTitle())
                        .toString());

        // The button shows play while paused and pause while playing.
        if (paused) {
            notificationContent.setImageViewResource(R.id.btn_play_pause,
                    R.drawable.ic_media_play);
        } else {
            notificationContent.setImageViewResource(R.id.btn_play_pause,
                    R.drawable.ic_media_pause);
        }

        // Set up pending intent for play/pause button
        Intent playPauseIntent = new Intent(INTENT_ACTION_PLAY_PAUSE);
        playPauseIntent.putExtra(INTENT_PARAM_POST_INFO, post);
        playPauseIntent.putExtra(INTENT_PARAM_AUDIO_NUMBER, audioNumber);
        // FLAG_CANCEL_CURRENT replaces the earlier PendingIntent, so the button always carries the
        // current post and audio number.
        PendingIntent playPausePendingIntent = PendingIntent.getBroadcast(this,
                REQUEST_CODE_PLAY_PAUSE,
                playPauseIntent,
                PendingIntent.FLAG_CANCEL_CURRENT);
        notificationContent.setOnClickPendingIntent(R.id.btn_play_pause, playPausePendingIntent);

        // The stop intent needs no extras; the receiver only checks its action.
        Intent stopIntent = new Intent(INTENT_ACTION_STOP);
        PendingIntent stopPendingIntent = PendingIntent.getBroadcast(this,
                REQUEST_CODE_STOP, stopIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        notificationContent.setOnClickPendingIntent(R.id.btn_stop, stopPendingIntent);

        Notification notification = new NotificationCompat.Builder(this)
                .setContent(notificationContent)
                .setSmallIcon(R.drawable.ic_audio_play)
                .setCategory(NotificationCompat.CATEGORY_SERVICE)
                .setOngoing(true)
                .build();

        notificationManager.notify(NOTIFICATION_TAG, NOTIFICATION_ID, notification);
    }

    private void playPause() {
        if (paused) {
            Ln.d("playPause() paused == true, going to call play()");
            play();
        } else {
            Ln.d("playPause() paused == false, going to call pause()");
            pause();
        }
    }

    private void release() {
        Ln.d("release()");
        // Setting paused means the next playPause() builds a new player instead of pausing.
        paused = true;
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    public void stop() {
        Ln.d("stop()");
        release();
        Ln.d("Stopping the service");
        stopSelf();
    }

    public void play() {
        // The work runs on a new thread because prepare() blocks while the remote audio is loaded.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Out-of-range indices do nothing; e.g. with two audios, index 2 or -1 exits here.
                if (post == null || post.getPostAudios() == null
                        || audioNumber < 0 || audioNumber >= post.getPostAudios().size()) {
                    Ln.d("Nothing to play. Exiting");
                    return;
                }
                // A paused player that still exists resumes from its current position.
                if (mediaPlayer != null && paused) {
                    Ln.d("mediaPlayer != null && paused == true. Going to resume playback");
                    mediaPlayer.start();
                    paused = false;
                    setUpNotification();
                } else {
                    if (mediaPlayer != null) {
                        Ln.d("mediaPlayer != null && paused == false. Going to release resources");
                        release();
                    }
                    // The notification switches to the pause button before loading starts, so it
                    // already shows the playing state while the audio is fetched.
                    paused = false;
                    setUpNotification();
                    final PostAudioEntity audioEntity = post.getPostAudios().get(audioNumber);
                    String audioUrl = urlGenerator.generateUrl(audioEntity.getUrl());
                    // This thread keeps its own player: a stop or another audio on the main
                    // thread may release the field's player meanwhile, which this thread then
                    // meets as an IllegalStateException.
                    final MediaPlayer player = new MediaPlayer();
                    mediaPlayer = player;
                    try {
                        Ln.d("Going to play the audio");
                        player.setDataSource(AudioPlayerService.this,
                                Uri.parse(audioUrl));
                        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                        player.prepare();
                        player.start();
                        // When playback ends, onCompletion stops the service, which releases the
                        // player.
                        player.setOnCompletionListener(AudioPlayerService.this);
                    } catch (IOException ioe) {
                        Ln.e(ioe, "Error trying to play audio");
                        // The half-built player is released, so the next tap loads the audio again.
                        player.release();
                        // State is reset only if this player is still the current one; if another
                        // play() has replaced it, the newer player's state is kept.
                        if (mediaPlayer == player) {
                            mediaPlayer = null;
                            paused = true;
                            setUpNotification();
                        }
                        // Toasts need a Looper, so show it on the main thread
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(AudioPlayerService.this, R.string.groupin_audio_error,
                                        Toast.LENGTH_LONG).show();
                            }
                        });
                    } catch (IllegalStateException ise) {
                        Ln.e(ise, "Error trying to play audio");
                    }
                }
            }
        }).start();
    }

    public void pause() {
        Ln.d("pause()");
        // With no player nothing changes, and paused keeps its value.
        if (mediaPlayer != null) {
            mediaPlayer.pause();
            paused = true;
            setUpNotification();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        Ln.d("Stopping the service");
        stopSelf();
    }
}
