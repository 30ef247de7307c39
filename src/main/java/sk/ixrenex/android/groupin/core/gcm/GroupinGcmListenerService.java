package sk.ixrenex.android.groupin.core.gcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GcmListenerService;
import com.google.inject.Inject;

import org.apache.commons.lang3.math.NumberUtils;

import roboguice.RoboGuice;
import roboguice.util.Ln;

import sk.ixrenex.android.groupin.R;
import sk.ixrenex.android.groupin.core.ui.login.LoginActivity;

/**
 * GCM Listener Class for Listening when message is received
 */
public class GroupinGcmListenerService extends GcmListenerService {
    /**
     * Constant containing key for storing post id
     */
    public static final String EXTRA_POST_ID = "sk.ixrenex.android.groupin.postId";

    /**
     * Notification manager
     */
    @Inject private NotificationManager notificationManager;

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // Members are injected here, after super.onCreate(), because this service is not created
        // by RoboGuice; notificationManager is null until this line runs.
        RoboGuice.getInjector(getApplicationContext()).injectMembers(this);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onMessageReceived(String from, Bundle data) {
        processServerNotification(data);
    }

    //region Private Methods

    /**
     * Method for processing server message
     *
     * @param bundle Message bundle
     */
    private void processServerNotification(Bundle bundle) {
        String messageBundleId = bundle.getString("msgBundleId");
        String networkName = bundle.getString("msgNetworkName");
        String messageText = bundle.getString("msgText");
        String messageObjectId = bundle.getString("msgObjectId");

        // A message needs both the bundle id and the network name; if either is missing it is only
        // logged and no notification is shown.
        if (messageBundleId != null && networkName != null) {
            Integer postId = null;

            if (messageBundleId.equals("new.post.network") ||
                messageBundleId.equals("new.comment.network") ||
                messageBundleId.equals("new.comment.post")) {
                // Only these three message kinds carry a post id. createInteger returns null for a
                // null object id and throws NumberFormatException for non-numeric text.
                postId = NumberUtils.createInteger(messageObjectId);
            }

            String messageBody = bundle.getString("msgFullText");
            // The id is the bundle id's hash, and the tag is the network name. So a second
            // "new.comment.post" message from the same network replaces the earlier notification
            // instead of adding another.
            int notificationId = messageBundleId.hashCode();

            showServerNotification(networkName, messageBody, postId, notificationId);
        } else {
            Ln.e("GCM notification is missing required data! bundle = %s", bundle);
        }
    }

    /**
     * Method for showing notification
     *
     * @param networkName Name of network
     * @param messageText Message text
     * @param postId      Post id
     * @param notificationId Notification id
     */
    private void showServerNotification(String networkName, String messageText, Integer postId, Integer notificationId) {
        Intent postActivityIntent = new Intent(this, LoginActivity.class);
        if (postId != null) {
            // Without a post id the extra is left out entirely.
            postActivityIntent.putExtra(GroupinGcmListenerService.EXTRA_POST_ID, postId.intValue());
        }
        // NEW_TASK is required to start an activity from a service; CLEAR_TASK makes LoginActivity
        // the only activity in that task.
        postActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // The post id is the request code, so each post's notification keeps a PendingIntent of its
        // own; those without a post share request code 0.
        PendingIntent intent = PendingIntent.getActivity(this, postId != null ? postId : 0, postActivityIntent, PendingIntent.FLAG_UPDATE_CURRENT);


        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // The vibrate pattern is in milliseconds: wait 120, vibrate 60, pause 120, vibrate 60,
        // pause 150, which gives two short pulses over 510 ms.
        Notification notification = new NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(networkName)
                .setContentText(messageText)
                .setSound(soundUri)
                .setVibrate(new long[]{120, 60, 120, 60, 150})
                .setContentIntent(intent)
                .setAutoCancel(true)
                .build();

        Ln.d("Going to show a notification with text '%s'", messageText);
        notificationManager.notify(networkName, notificationId, notification);
    }

    //endregion
}
