/*
 * Exercises the add-post screen an admin opens from the main menu: validation, tags, visibility
 * date and time, email notification, image and video uploads into server.storage, Facebook sharing
 * and failed uploads. It then checks what the replacement server stored and what the list, details
 * and gallery screens show. Uploads start from a picker whose result is fed in with
 * host.answerOutside. The helpers then wait with settleUntil until UploadProgressBarActivity is
 * gone. newest picks the post with the highest id, so these tests rely on a new post getting a
 * higher id than every seed post. Files to upload are written into the app's cache dir, by picture
 * as a 640×480 PNG or by file as raw bytes, and passed as file URIs.
 */
package sk.ixrenex.android.groupin.core.ui.post;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import sk.ixrenex.android.groupin.AppHost;
import sk.ixrenex.android.groupin.ReplacementTest;
import sk.ixrenex.android.groupin.R;
import sk.ixrenex.android.groupin.SignedIn;
import sk.ixrenex.android.groupin.core.ui.UploadProgressBarActivity;
import sk.ixrenex.android.groupin.core.ui.main.AppMainActivity;
import sk.ixrenex.android.groupin.server.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class PostAddTest extends ReplacementTest {

    /**
     * The confirm button of SweetAlert dialogs, used to close the app's confirmation, warning and
     * error dialogs.
     */
    private static final int OK = cn.pedant.SweetAlert.R.id.confirm_button;

    private static AppHost addScreen() throws Exception {
        AppHost host = SignedIn.admin();
        host.clickMenu(R.id.menuItemAddPost);
        assertTrue(host.current() instanceof PostAddActivity);
        return host;
    }

    private ReplacementServer.Post newest() {
        // The highest id wins; get() throws if the server holds no posts at all.
        return server.inspect(s -> s.posts.values().stream().max((a, b) -> Integer.compare(a.id, b.id)).get());
    }

    static Uri picture(String name) throws Exception {
        // A file of the same name left in the cache dir by an earlier call is overwritten.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff1e88e5);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    /**
     * Needs the menu item to launch a picker for a result. Waiting until the progress screen is
     * gone covers both a finished and a failed upload.
     */
    private static void upload(AppHost host, int menuId, Uri picked) throws Exception {
        host.clickMenu(menuId);
        host.answerOutside(Activity.RESULT_OK, new Intent().setData(picked));
        host.settleUntil(() -> !(host.current() instanceof UploadProgressBarActivity));
    }

    @Test
    public void textPostWithTagDateAndEmailIsStoredAndShownOnTop() throws Exception {
        AppHost host = addScreen();
        host.clickMenu(R.id.menuItemAddPostSubmit);
        // Submitting with empty content must set the required-field error on the content field
        // instead of posting.
        assertEquals(host.current().getString(R.string.groupin_validation_field_required),
                String.valueOf(((TextView) host.current().findViewById(R.id.et_post_add_post_content)).getError()));

        host.type(R.id.et_post_add_post_content, "Regatta results are in!");
        host.clickMenu(R.id.menuItemSetTags);
        AlertDialog tags = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView choices = tags.getListView();
        // Picks the option at position 1; its name is checked on the server later as "Sailing".
        choices.performItemClick(choices.getChildAt(1), 1, 1);
        tags.dismiss();

        // The date picker opens first and the time picker after it. Each one is fetched as the
        // latest dialog only after the one before it has been confirmed and settled.
        host.click(R.id.tvPostVisibilityDate);
        java.util.Calendar today = java.util.Calendar.getInstance();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(today.get(java.util.Calendar.YEAR), today.get(java.util.Calendar.MONTH), today.get(java.util.Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // Sets the time to 0:05 on the date chosen just before, which is today.
        time.updateTime(0, 5);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle();
        host.click(R.id.sEmailNotification);

        host.clickMenu(R.id.menuItemAddPostSubmit);
        // OK closes the dialog that follows the submit; only then is the main screen current.
        host.click(OK);
        assertTrue(host.current() instanceof AppMainActivity);
        ReplacementServer.Post post = newest();
        assertEquals("Regatta results are in!", post.content);
        assertEquals("Sailing", server.inspect(s -> s.tags.get(post.tagIds.get(0))));
        assertTrue(post.emailNotification);
        // The two seed posts plus the new one make 3 rows, and row 0 must be the new post.
        assertEquals(3, ((ListView) host.current().findViewById(R.id.lv_posts)).getAdapter().getCount());
        ListView posts = (ListView) host.current().findViewById(R.id.lv_posts);
        assertEquals("Regatta results are in!", ((TextView) posts.getAdapter().getView(0, null, posts)
                .findViewById(R.id.tv_post_list_preview_content)).getText().toString());
    }

    @Test
    public void uploadedImageGoesWithThePostAndShowsInTheListAndGallery() throws Exception {
        AppHost host = addScreen();
        host.type(R.id.et_post_add_post_content, "Our new jetty");
        upload(host, R.id.menuItemUploadImage, picture("jetty.png"));
        assertTrue(host.current() instanceof PostAddActivity);
        // Each finished image upload adds one view to the post's image strip.
        assertEquals(1, ((LinearLayout) host.current().findViewById(R.id.ll_post_add_post_images)).getChildCount());
        // of several files picked at once, the first is uploaded
        host.clickMenu(R.id.menuItemUploadImage);
        Intent several = new Intent();
        // The result carries two files in ClipData and no data URI. Only the first file is
        // uploaded, so the strip grows from 1 to 2, not to 3.
        several.setClipData(android.content.ClipData.newRawUri(null, picture("dock.png")));
        several.getClipData().addItem(new android.content.ClipData.Item(picture("buoy.png")));
        host.answerOutside(Activity.RESULT_OK, several);
        host.settleUntil(() -> !(host.current() instanceof UploadProgressBarActivity));
        assertEquals(2, ((LinearLayout) host.current().findViewById(R.id.ll_post_add_post_images)).getChildCount());

        host.clickMenu(R.id.menuItemUploadVideo);
        // With an image already attached, asking for a video brings the warning dialog instead of
        // a picker.
        assertTrue(AppHost.dialogTexts().contains(host.current().getString(R.string.groupin_post_add_warning_image_video_upload)));
        host.click(OK);

        host.clickMenu(R.id.menuItemAddPostSubmit);
        host.click(OK);
        String url = newest().images.get(0);
        // Passing the url as the message shows the actual value if the pattern fails; the key is
        // type/number/number/number/name.png.
        assertTrue(url, url.matches("aws://harborview-media/image/\\d+/\\d+/\\d+/\\w+\\.png"));
        String key = url.substring("aws://harborview-media/".length());
        assertNotNull(server.storage.objects.get("harborview-media/" + key));
        // The thumbnail goes into the -public bucket under image-thumbnails with the same path
        // minus "image/"; for example, image/a/b/c/x.png becomes image-thumbnails/a/b/c/x.png.
        assertNotNull(server.storage.objects.get("harborview-media-public/image-thumbnails/" + key.substring("image/".length())));

        assertEquals(3, ((ListView) host.current().findViewById(R.id.lv_posts)).getAdapter().getCount());
    }

    static Uri file(String name, byte[] bytes) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        return Uri.fromFile(file);
    }

    @Test
    public void uploadedVideoIsMovedShowsItsThumbnailAndOpensAViewer() throws Exception {
        AppHost host = addScreen();
        host.type(R.id.et_post_add_post_content, "Regatta start");
        upload(host, R.id.menuItemUploadVideo, file("start.mp4", new byte[2048]));
        host.clickMenu(R.id.menuItemUploadImage);
        assertTrue(AppHost.dialogTexts().contains(host.current().getString(R.string.groupin_post_add_warning_image_video_upload)));
        host.click(OK);
        host.clickMenu(R.id.menuItemAddPostSubmit);
        host.click(OK);

        String url = newest().videos.get(0);
        assertTrue(url, url.matches("aws://harborview-media/video/\\d+/\\d+/\\d+/\\w+\\.mp4"));
        String key = url.substring("aws://harborview-media/".length());
        assertNotNull(server.storage.objects.get("harborview-media/" + key));
        // The video's thumbnail is stored beside it in the same bucket, as the key plus
        // "-thumbnail-00001.png".
        assertNotNull(server.storage.objects.get("harborview-media/" + key + "-thumbnail-00001.png"));

        // The new post is the newest, so it sits at row 0.
        host.clickRow(R.id.lv_posts, 0);
        assertTrue(host.current() instanceof PostDetailsActivity);
        android.view.ViewGroup videos = (android.view.ViewGroup) host.current().findViewById(R.id.ll_post_details_post_videos);
        videos.getChildAt(0).performClick();
        // The viewer starts only after asynchronous work, so this waits until the last intent sent
        // outside the app is an ACTION_VIEW.
        host.settleUntil(() -> !host.outside().isEmpty() && Intent.ACTION_VIEW.equals(host.outside().get(host.outside().size() - 1).getAction()));
        Intent viewer = host.outside().get(host.outside().size() - 1);
        assertEquals("video/*", viewer.getType());
        // The viewer gets the local storage endpoint followed by the same bucket and key and then
        // a query string.
        assertTrue(viewer.getDataString(), viewer.getDataString().startsWith("http://127.0.0.1:8090/harborview-media/" + key + "?"));
    }

    @Test
    public void tappingAPostImageOpensTheGalleryWithAllItsImages() throws Exception {
        // Only a.png is stored, while b.png is only referenced by the post; the gallery below
        // still counts both images.
        server.storage.put("harborview-media", "image/2026/1/1/a.png", java.nio.file.Files.readAllBytes(new File(picture("a.png").getPath()).toPath()), "image/png");
        server.inspect(s -> {
            ReplacementServer.Post welcome = s.posts.values().stream().filter(p -> p.content.startsWith("Welcome")).findFirst().get();
            welcome.images.add("aws://harborview-media/image/2026/1/1/a.png");
            welcome.images.add("aws://harborview-media/image/2026/1/1/b.png");
            return null;
        });
        AppHost host = SignedIn.member();
        // the list's preview lays both images out within its width
        ListView posts = (ListView) host.current().findViewById(R.id.lv_posts);
        android.view.View row = posts.getAdapter().getView(1, null, posts);
        // Measuring at an exact width of 1000 with unbounded height, then laying out, gives the
        // row real bounds. The second image's right edge can then be compared with the preview's
        // width.
        row.measure(android.view.View.MeasureSpec.makeMeasureSpec(1000, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(0, android.view.View.MeasureSpec.UNSPECIFIED));
        row.layout(0, 0, 1000, row.getMeasuredHeight());
        android.view.ViewGroup preview = (android.view.ViewGroup) row.findViewById(R.id.vg_post_images);
        assertEquals(2, preview.getChildCount());
        assertTrue(preview.getChildAt(1).getRight() <= preview.getWidth());

        host.clickRow(R.id.lv_posts, 1);
        android.view.ViewGroup images = (android.view.ViewGroup) host.current().findViewById(R.id.ll_post_details_post_images);
        // The second image is tapped, and the gallery must still hold every image of the post: 2
        // pages.
        images.getChildAt(1).performClick();
        host.settle();
        assertTrue(host.current() instanceof GalleryActivity);
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) host.current().findViewById(R.id.evpGalleryPager);
        assertEquals(2, pager.getAdapter().getCount());
    }

    @Test
    public void newPostSharedOnFacebookIsRecommended() throws Exception {
        AppHost host = addScreen();
        BigDecimal before = server.inspect(s -> s.accountByEmail(SignedIn.ADMIN).points);
        host.type(R.id.et_post_add_post_content, "Share me");
        host.click(R.id.sShareOnFacebook);
        host.clickMenu(R.id.menuItemAddPostSubmit);
        int postId = newest().id;
        // ShareDialog records the content it was last asked to share, so the link is read from
        // there.
        String link = com.facebook.share.widget.ShareDialog.getLastShared().getContentUrl().toString();
        // The link holds the new post's id and the hash the server gives for the admin and that
        // post.
        assertEquals(String.format("https://harborview.beintouch.io/posts/%d/%s", postId, server.shareHashFor(SignedIn.ADMIN, postId)), link);
        // Sharing the new post must credit a reward of exactly 10 points.
        assertEquals(before.add(BigDecimal.TEN), server.inspect(s -> s.accountByEmail(SignedIn.ADMIN).points));
    }

    @Test
    public void aSecondImagePickedWhileTheFirstUploadsIsUploadedItself() throws Exception {
        AppHost host = addScreen();
        host.clickMenu(R.id.menuItemUploadImage);
        Intent picker = host.outside().get(host.outside().size() - 1);
        byte[] second = {1, 2, 3, 4};
        // receiveResult hands over the first pick without settling, so the first upload is still
        // under way when the second pick comes.
        org.robolectric.Shadows.shadowOf(host.current()).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(picture("first.png")));
        // picked again before the first upload ends
        host.current().onMenuItemSelected(android.view.Window.FEATURE_OPTIONS_PANEL, host.menuItem(R.id.menuItemUploadImage));
        org.robolectric.Shadows.shadowOf(host.current()).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(file("second.png", second)));
        // The bytes {1, 2, 3, 4} mark the second file, so this waits until an object with exactly
        // those bytes is in storage.
        host.settleUntil(() -> server.storage.objects.values().stream().anyMatch(o -> java.util.Arrays.equals(o.bytes, second)));
        assertTrue(server.storage.objects.values().stream().anyMatch(o -> java.util.Arrays.equals(o.bytes, second)));
    }

    @Test
    public void aFailedUploadShowsTheUploadErrorAndAddsNothing() throws Exception {
        AppHost host = addScreen();
        int stored = server.storage.objects.size();
        // The URI points to a cache file that was never written, so reading it fails and the
        // storage object count must not change.
        upload(host, R.id.menuItemUploadImage, Uri.fromFile(new File(RuntimeEnvironment.getApplication().getCacheDir(), "gone.png")));
        assertTrue(host.current() instanceof PostAddActivity);
        assertTrue(AppHost.dialogTexts().contains(host.current().getString(R.string.groupin_upload_progress_dialog_error_info)));
        assertEquals(stored, server.storage.objects.size());
        host.click(OK);

        // With storage stopped, the file can be read but storing it fails, and no image view may
        // be added.
        server.storage.stop();
        upload(host, R.id.menuItemUploadImage, picture("lost.png"));
        assertTrue(host.current() instanceof PostAddActivity);
        assertTrue(AppHost.dialogTexts().contains(host.current().getString(R.string.groupin_upload_progress_dialog_error_info)));
        assertEquals(0, ((LinearLayout) host.current().findViewById(R.id.ll_post_add_post_images)).getChildCount());
    }
}
