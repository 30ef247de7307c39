/*
 * Checks the post details screen and what hangs off it: author and text, comment paging and
 * adding, admin-only delete, the share reward, push notifications, push re-registration, PDF
 * download, and audio playback with its notification buttons. Tests sign in as member or admin,
 * open a post by its list row and change server data through server.inspect or server.storage. Row
 * 0 is the post whose content starts with "<b>", and row 1 is the welcome post. Notifications are
 * read through Robolectric shadows. The audio player is read by reflection from the last service
 * the host saw started.
 */
package sk.ixrenex.android.groupin.core.ui.post;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import java.math.BigDecimal;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sk.ixrenex.android.groupin.AppHost;
import sk.ixrenex.android.groupin.ReplacementTest;
import sk.ixrenex.android.groupin.R;
import sk.ixrenex.android.groupin.SignedIn;
import sk.ixrenex.android.groupin.core.ui.main.AppMainActivity;
import sk.ixrenex.android.groupin.server.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class PostDetailsTest extends ReplacementTest {

    private static ListView comments(AppHost host) {
        return (ListView) host.current().findViewById(R.id.lv_post_comments);
    }

    private static int commentCount(AppHost host) {
        ListView list = comments(host);
        // The adapter count includes header and footer rows, so they are subtracted; for example,
        // 12 rows with one header and one footer leave 10 comments.
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private static String firstComment(AppHost host) {
        ListView list = comments(host);
        // The first real comment comes right after the headers, at position getHeaderViewsCount().
        android.view.View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        return ((TextView) row.findViewById(R.id.txt_comment_content)).getText().toString();
    }

    private int welcomePostId() {
        // get() throws if no post's content starts with "Welcome".
        return server.inspect(s -> s.posts.values().stream().filter(p -> p.content.startsWith("Welcome")).findFirst().get().id);
    }

    @Test
    public void openPostShowsItsAuthorAndHtmlTextAndUpReturnsToTheList() throws Exception {
        AppHost host = SignedIn.member();
        host.clickRow(R.id.lv_posts, 0);
        assertTrue(host.current() instanceof PostDetailsActivity);
        assertEquals("Hanna Admin", text(host, R.id.tv_post_details_post_by));
        assertEquals("Storm warning for Saturday: boats stay in the harbour.", text(host, R.id.tv_post_details_preview_content));
        host.up();
        assertTrue(host.current() instanceof AppMainActivity);
    }

    @Test
    public void commentsComeNewestFirstWithOlderAtTheBottomAndNewestAtTheTop() throws Exception {
        int postId = welcomePostId();
        long now = System.currentTimeMillis();
        for (int i = 0; i < 12; i++) {
            int n = i;
            // Adds twelve comments dated from two hours back, each one minute older than the last,
            // with ids 30,000 to 30,011.
            server.inspect(s -> comment(s, 30_000 + n, postId, now - 2 * 3_600_000L - n * 60_000L, "older " + n));
        }
        AppHost host = SignedIn.member();
        host.clickRow(R.id.lv_posts, 1);
        // The first page shows 10 comments. The seed comment comes first, so it must be newer than
        // the twelve added ones.
        assertEquals(10, commentCount(host));
        assertEquals("Great, see you there.", firstComment(host));
        host.pull(R.id.swipy_post_comments, false);
        // The bottom pull brings the 3 remaining older comments: 10 + 3 = 13.
        assertEquals(13, commentCount(host));
        server.inspect(s -> comment(s, 40_000, postId, System.currentTimeMillis(), "newest"));
        host.pull(R.id.swipy_post_comments, true);
        // A top pull adds only the comment dated now: 13 + 1 = 14, and it shows first.
        assertEquals(14, commentCount(host));
        assertEquals("newest", firstComment(host));
    }

    private static Object comment(ReplacementServer s, int id, int postId, long added, String content) {
        ReplacementServer.Comment comment = new ReplacementServer.Comment();
        comment.id = id;
        comment.postId = postId;
        comment.authorId = s.accountByEmail(SignedIn.ADMIN).id;
        comment.added = added;
        comment.content = content;
        // Returns the result of Map.put so the call can serve as the value of the inspect lambda.
        return s.comments.put(id, comment);
    }

    @Test
    public void addedCommentIsStoredAndShownOnTopAndABlankOneOnlyWarns() throws Exception {
        AppHost host = SignedIn.member();
        host.clickRow(R.id.lv_posts, 1);
        // Whitespace-only text counts as blank, so only the warning shows and the server keeps its
        // single seed comment.
        host.type(R.id.et_comment_add, "   ");
        host.click(R.id.ib_comment_add);
        assertTrue(AppHost.dialogTexts().contains(host.current().getString(R.string.groupin_comment_add_empty_title)));
        assertEquals(1, server.inspect(s -> s.comments.size()).intValue());

        host.click(cn.pedant.SweetAlert.R.id.confirm_button);
        host.type(R.id.et_comment_add, "Count me in");
        host.click(R.id.ib_comment_add);
        assertEquals(2, server.inspect(s -> s.comments.size()).intValue());
        assertEquals("Count me in", firstComment(host));
    }

    @Test
    public void onlyAnAdminDeletesAPostAndTheListDropsIt() throws Exception {
        AppHost member = SignedIn.member();
        member.clickRow(R.id.lv_posts, 0);
        // For a member, the delete item exists in the menu but is hidden.
        assertFalse(member.menuItem(R.id.menuItemPostDetailsDeletePost).isVisible());

        AppHost admin = SignedIn.admin();
        admin.clickRow(R.id.lv_posts, 0);
        admin.clickMenu(R.id.menuItemPostDetailsDeletePost);
        // Two confirms are needed: the first agrees to the delete, and the second closes the
        // dialog that follows it.
        admin.click(cn.pedant.SweetAlert.R.id.confirm_button);
        admin.click(cn.pedant.SweetAlert.R.id.confirm_button);
        assertTrue(admin.current() instanceof AppMainActivity);
        // Counts only posts without a group; one remains, and the list shows the same one row.
        assertEquals(1, server.inspect(s -> s.posts.values().stream().filter(p -> p.groupId == null).count()).intValue());
        assertEquals(1, ((ListView) admin.current().findViewById(R.id.lv_posts)).getAdapter().getCount());
    }

    @Test
    public void shareOpensAChooserWithTheLinkAndCreditsTheShareReward() throws Exception {
        AppHost host = SignedIn.member();
        BigDecimal before = server.inspect(s -> s.accountByEmail(SignedIn.MEMBER).points);
        host.clickRow(R.id.lv_posts, 0);
        host.clickMenu(R.id.menuItemShare);

        Intent chooser = host.outside().get(host.outside().size() - 1);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        int postId = server.inspect(s -> s.posts.values().stream().filter(p -> p.content.startsWith("<b>")).findFirst().get().id);
        // The chooser wraps the real share intent, and the link is that intent's EXTRA_TEXT.
        String link = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertEquals(String.format("https://harborview.app-share.example/posts/%d/%s", postId, server.shareHashFor(SignedIn.MEMBER, postId)), link);
        // Sharing credits the member exactly 10 points.
        assertEquals(before.add(BigDecimal.TEN), server.inspect(s -> s.accountByEmail(SignedIn.MEMBER).points));
    }

    /** A push message as Google's push host hands it to the app's receiver. */
    private static void push(Context app, String bundleId, int postId, String text) {
        // Sent with the action that GCM receivers listen for; the extras carry the bundle id, the
        // network name, the post id as text and the text the notification shows.
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("from", "1000000000001")
                .putExtra("msgBundleId", bundleId)
                .putExtra("msgNetworkName", "Harborview")
                .putExtra("msgObjectId", String.valueOf(postId))
                .putExtra("msgFullText", text));
    }

    @Test
    public void pushMessageShowsANotificationWhoseTapOpensThePost() throws Exception {
        AppHost host = SignedIn.member();
        int postId = welcomePostId();
        Context app = RuntimeEnvironment.getApplication();
        push(app, "new.comment.post", postId, "Mark commented on a post");
        // A different post and bundle id give a second message, and two separate notifications
        // must result.
        int otherPostId = server.inspect(s -> s.posts.values().stream().filter(p -> p.id != postId).findFirst().get().id);
        push(app, "new.post.network", otherPostId, "Anna added a post");
        host.settle();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(2, shadowOf(notifications).getAllNotifications().size());
        // The notification is picked by its text, so nothing depends on the order in which they
        // were posted.
        Notification notification = shadowOf(notifications).getAllNotifications().stream()
                .filter(n -> shadowOf(n).getContentText().toString().equals("Mark commented on a post")).findFirst().get();

        host.tap(notification.contentIntent);
        assertTrue(host.current() instanceof PostDetailsActivity);
        assertEquals("Welcome to the Harborview group! The pier opens at 8 every morning.", text(host, R.id.tv_post_details_preview_content));
    }

    @Test
    public void tokenRefreshRegistersForPushAgain() throws Exception {
        AppHost host = AppHost.start();
        // Reads the Persistent-bound Cache from the app's RoboGuice injector, so the test sees the
        // same store the app uses.
        nautilus.framework.mobile.android.core.cache.Cache cache = roboguice.RoboGuice.getInjector(RuntimeEnvironment.getApplication())
                .getInstance(com.google.inject.Key.get(nautilus.framework.mobile.android.core.cache.Cache.class, nautilus.framework.mobile.android.core.cache.persistent.Persistent.class));
        // Removing the stored registration id and then starting the InstanceID service imitates a
        // token refresh. After settling, the id must be stored again.
        cache.remove(sk.ixrenex.android.groupin.core.cache.CacheId.GCM_REGISTRATION_ID);
        // The package is set so that the service intent is explicit, which newer Android versions
        // require for startService.
        RuntimeEnvironment.getApplication().startService(new Intent("com.google.android.gms.iid.InstanceID").setPackage(RuntimeEnvironment.getApplication().getPackageName()));
        host.settle();
        assertTrue(cache.contains(sk.ixrenex.android.groupin.core.cache.CacheId.GCM_REGISTRATION_ID));
    }

    @Test
    public void pdfDownloadsToDownloadsThenOpensAndAnExistingOneOpensAtOnce() throws Exception {
        AppHost host = SignedIn.member();
        host.clickRow(R.id.lv_posts, 1);
        android.view.ViewGroup pdfs = (android.view.ViewGroup) host.current().findViewById(R.id.ll_post_details_post_pdfs);
        android.widget.Button pdf = (android.widget.Button) pdfs.getChildAt(0).findViewById(R.id.btn_pdf);
        assertEquals("Harbour rules", pdf.getText().toString());

        pdf.performClick();
        assertEquals(host.current().getString(R.string.groupin_file_downloading), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // The download runs asynchronously, so this waits until the first intent leaves the app;
        // it is the PDF viewer.
        host.settleUntil(() -> host.outside().size() == 1);
        Intent viewer = host.outside().get(0);
        assertEquals("application/pdf", viewer.getType());
        java.io.File file = new java.io.File(viewer.getData().getPath());
        // The name is the title, a hyphen, digits and ".pdf". The expected name is rebuilt from
        // the digits of the actual name, so "Harbour rules-123.pdf" yields "123" and matches. This
        // works only while the title has no digits.
        assertEquals("Harbour rules-" + file.getName().replaceAll("\\D", "") + ".pdf", file.getName());
        assertTrue(java.util.Arrays.equals(server.storage.objects.get("harborview-media/pdf/2026/1/10/harbour-rules.pdf").bytes,
                java.nio.file.Files.readAllBytes(file.toPath())));

        // The file is already in Downloads, so the second tap opens it at once: a second intent
        // with the same file URI and no new download.
        pdf.performClick();
        host.settle();
        assertEquals(2, host.outside().size());
        assertEquals(android.net.Uri.fromFile(file), host.outside().get(1).getData());
    }

    @Test
    public void audioPlaysWithItsNotificationWhosePlayPauseAndStopButtonsWork() throws Exception {
        AppHost host = SignedIn.member();
        host.clickRow(R.id.lv_posts, 1);
        android.view.ViewGroup audios = (android.view.ViewGroup) host.current().findViewById(R.id.ll_post_details_post_audios);
        audios.getChildAt(0).findViewById(R.id.v_audio_thumbnail).performClick();
        // Tapping the audio thumbnail starts the audio service; playingAudio waits until its
        // player is playing.
        java.util.function.Supplier<android.media.MediaPlayer> player = playingAudio(host);
        assertTrue(player.get().isPlaying());
        Context app = RuntimeEnvironment.getApplication();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());

        // FLAG_NO_CREATE returns the PendingIntent the app already registered with this request
        // code and action, or null if it has none. Sending it delivers the play/pause broadcast.
        host.tap(android.app.PendingIntent.getBroadcast(app, 11001, new Intent("sk.ixrenex.android.groupin.audio.ACTION_PLAY_PAUSE"), android.app.PendingIntent.FLAG_NO_CREATE));
        assertFalse(player.get().isPlaying());

        host.tap(android.app.PendingIntent.getBroadcast(app, 11002, new Intent("sk.ixrenex.android.groupin.audio.ACTION_STOP"), android.app.PendingIntent.FLAG_NO_CREATE));
        // Stop must remove the player's notification, leaving none.
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());
    }

    @Test
    public void anAudioThatCannotBeReadShowsTheAudioErrorAndPlaysOnTheNextTap() throws Exception {
        // Taking the wav out of storage makes the first playback fail; the same object is put back
        // afterwards.
        sk.ixrenex.android.groupin.server.StorageReplacement.StoredObject bell = server.storage.objects.remove("harborview-media/audio/2026/1/10/harbour-bell.wav");
        AppHost host = SignedIn.member();
        host.clickRow(R.id.lv_posts, 1);
        android.view.ViewGroup audios = (android.view.ViewGroup) host.current().findViewById(R.id.ll_post_details_post_audios);
        audios.getChildAt(0).findViewById(R.id.v_audio_thumbnail).performClick();
        String error = host.current().getString(R.string.groupin_audio_error);
        // The error toast arrives asynchronously, so this waits for its text.
        host.settleUntil(() -> error.equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        assertEquals(error, org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

        server.storage.objects.put("harborview-media/audio/2026/1/10/harbour-bell.wav", bell);
        audios.getChildAt(0).findViewById(R.id.v_audio_thumbnail).performClick();
        assertTrue(playingAudio(host).get().isPlaying());
    }

    /** Waits until the audio service's player plays, and reads that player on each call. */
    private static java.util.function.Supplier<android.media.MediaPlayer> playingAudio(AppHost host) throws Exception {
        host.settle();
        // Takes the last service the host saw started to be the audio service, and reads its
        // private mediaPlayer field.
        Object service = host.services().get(host.services().size() - 1);
        java.lang.reflect.Field field = service.getClass().getDeclaredField("mediaPlayer");
        field.setAccessible(true);
        // The field is read again on each get, so a player created or replaced later is still
        // seen.
        java.util.function.Supplier<android.media.MediaPlayer> player = () -> {
            try {
                return (android.media.MediaPlayer) field.get(service);
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        };
        // Waits until the player exists and is playing before handing the supplier back.
        host.settleUntil(() -> player.get() != null && player.get().isPlaying());
        return player;
    }
}
