/*
 * Lets a user write a post for one premium package, given as the GroupInfo intent extra, and
 * attach images or videos but never both kinds. Each attachment takes two activity results:
 * picking a file stores its Uri in latestUri and starts an upload plus a progress screen, then
 * that screen's result adds a preview and records the returned URL. Submitting runs the Saripaar
 * validator; when it passes, the text, image URLs and videos go to GroupFacade.addPremiumPost,
 * whose reply arrives as a sticky PremiumPostAddEvent. A successful reply closes the host activity
 * with RESULT_OK.
 */
package sk.ixrenex.android.groupin.core.ui.premium;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;
import android.widget.VideoView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.faradaj.blurbehind.BlurBehind;
import com.faradaj.blurbehind.OnBlurCompleteListener;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.inject.Inject;
import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.IoniconsIcons;
import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.NotEmpty;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import nautilus.framework.mobile.android.core.cache.Cache;
import nautilus.framework.mobile.android.core.cache.persistent.Persistent;

import roboguice.activity.RoboAppCompatActivity;
import roboguice.fragment.RoboFragment;
import roboguice.inject.InjectView;
import roboguice.util.Ln;

import sk.ixrenex.android.groupin.R;
import sk.ixrenex.android.groupin.core.cache.CacheId;
import sk.ixrenex.android.groupin.core.helper.ui.AlertDialogHelper;
import sk.ixrenex.android.groupin.core.network.aws.AwsUtil;
import sk.ixrenex.android.groupin.core.ui.UploadProgressBarActivity;
import sk.ixrenex.android.groupin.core.ui.login.LoginActivity;
import sk.ixrenex.android.groupin.integration.model.GroupInfo;
import sk.ixrenex.android.groupin.integration.model.PostInput;
import sk.ixrenex.android.groupin.integration.model.VideoInput;
import sk.ixrenex.android.groupin.integration.service.GroupFacade;
import sk.ixrenex.android.groupin.integration.service.ResponseCode;
import sk.ixrenex.android.groupin.integration.service.event.PremiumPostAddEvent;

public class PremiumPostAddFragment extends RoboFragment implements Validator.ValidationListener {

    /**
     * Read from the host activity's intent in onCreate; onViewCreated and onValidationSucceeded
     * dereference it, so the host must supply the extra.
     */
    GroupInfo groupInfo;

    /**
     * Select codes open the system picker and upload codes open UploadProgressBarActivity;
     * onActivityResult maps 6001 to 6002 and 6003 to 6004.
     */
    private static final int
            REQUEST_IMAGE_SELECT = 6001,
            REQUEST_UPLOAD_IMAGE = 6002,
            REQUEST_VIDEO_SELECT = 6003,
            REQUEST_UPLOAD_VIDEO = 6004;

    @Inject
    AlertDialogHelper alertDialogHelper;

    @Inject
    private Tracker tracker;

    @Inject
    private EventBus eventBus;

    /**
     * The only validated field: submitting with empty content goes to onValidationFailed instead
     * of sending anything.
     */
    @NotEmpty(messageResId = R.string.groupin_validation_field_required)
    @InjectView(R.id.et_post_add_post_content)
    private EditText etPostContent;

    @InjectView(R.id.ll_post_add_post_images)
    private LinearLayout llPostImages;

    @InjectView(R.id.ll_post_add_post_videos)
    private LinearLayout llPostVideos;

    @Inject
    private Picasso picasso;

    @Inject
    private AwsUtil awsUtil;

    /**
     * Set on each select result and read again on the matching upload result to show the preview,
     * so the two results must arrive in that order.
     */
    private Uri latestUri;

    /**
     * Uploaded image URLs in pick order; at most one of images and videos is non-empty, because
     * onOptionsItemSelected blocks picking the other kind.
     */
    private List<String> images = new ArrayList<>();
    private List<VideoInput> videos = new ArrayList<>();

    /**
     * Built in onCreate with this fragment as its target, so it checks this fragment's annotated
     * fields such as etPostContent.
     */
    Validator validator;

    @Inject
    @Persistent
    private Cache cache;

    @Inject
    private GroupFacade groupFacade;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        this.groupInfo = getActivity().getIntent().getParcelableExtra("INTENT_PARAM_GROUP_INFO");

        // VALIDATION
        validator = new Validator(this);
        validator.setValidationListener(this);

        // GOOGLE ANALYTICS
        tracker.setScreenName("LessonAdd");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_post_add, container, false);

        // The toolbar is part of the fragment layout and is set as the host's support action bar,
        // so the host must be a RoboAppCompatActivity or the cast fails.
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        ((RoboAppCompatActivity)getActivity()).setSupportActionBar(toolbar);
        ((RoboAppCompatActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // ANSWERS
        Answers.getInstance().logContentView(new ContentViewEvent()
                .putContentName("Premium package add post")
                .putContentType("Premium packages")
                .putContentId("PREMIUM_PACKAGE_POST_ADD")
                .putCustomAttribute("Package ID", String.valueOf(groupInfo.getGroupId())));
    }

    @Override
    public void onResume() {
        super.onResume();
        Ln.d("registering to eventBus");
        // Sticky registration also delivers a PremiumPostAddEvent posted while the fragment was
        // paused.
        eventBus.registerSticky(this);
    }

    @Override
    public void onPause() {
        Ln.d("unregistering from eventBus");
        eventBus.unregister(this);
        super.onPause();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_post_add, menu);

        // ADD ICONS TO MENU ITEMS
        MenuItem mniUploadImage = menu.findItem(R.id.menuItemUploadImage);
        if (mniUploadImage != null)
            mniUploadImage.setIcon(new IconDrawable(getContext(), IoniconsIcons.ion_android_camera).colorRes(R.color.appNavBar_accentColor).actionBarSize());

        MenuItem mniUploadVideo = menu.findItem(R.id.menuItemUploadVideo);
        if (mniUploadVideo != null)
            mniUploadVideo.setIcon(new IconDrawable(getContext(), IoniconsIcons.ion_ios_videocam).colorRes(R.color.appNavBar_accentColor).actionBarSize());

        MenuItem mniSubmit = menu.findItem(R.id.menuItemAddPostSubmit);
        if (mniSubmit != null)
            mniSubmit.setIcon(new IconDrawable(getContext(), IoniconsIcons.ion_android_send).colorRes(R.color.appNavBar_accentColor).actionBarSize());

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        Intent intent;

        boolean processed;

        switch (item.getItemId()) {

            case R.id.menuItemUploadImage:

                // Picking images is refused once any video is attached, and the video branch below
                // mirrors this, which keeps each post to one kind of media.
                if (!videos.isEmpty()) {
                    alertDialogHelper.showWarningDialog(R.string.groupin_post_add_activity_title, R.string.groupin_post_add_warning_image_video_upload, R.string.dialog_ok);
                } else {
                    intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setType("image/*");
                    // With multiple selection the picker may return ClipData and no single Uri,
                    // which onActivityResult falls back to.
                    intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                    startActivityForResult(intent, REQUEST_IMAGE_SELECT);
                }

                processed = true;
                break;
            case R.id.menuItemUploadVideo:

                if (!images.isEmpty()) {
                    alertDialogHelper.showWarningDialog(R.string.groupin_post_add_activity_title, R.string.groupin_post_add_warning_image_video_upload, R.string.dialog_ok);
                } else {
                    intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setType("video/*");
                    intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                    startActivityForResult(intent, REQUEST_VIDEO_SELECT);
                }

                processed = true;
                break;
            case R.id.menuItemAddPostSubmit:

                // The outcome arrives through the ValidationListener callbacks, not as a return
                // value: onValidationSucceeded sends the post and onValidationFailed marks the
                // fields.
                validator.validate();
                processed = true;
                break;
            default:
                processed = super.onOptionsItemSelected(item);
                break;
        }

        return processed;
    }

    @SuppressWarnings("UnusedDeclaration")
    public void onEvent(PremiumPostAddEvent premiumPostAddEvent) {
        // Removed first so the next registerSticky does not deliver the same result again.
        eventBus.removeStickyEvent(premiumPostAddEvent);

        if (premiumPostAddEvent.getErrorKind() != null) {

            // An UNAUTHORIZED failure removes the auth token and, once the user confirms, swaps
            // the host for LoginActivity; other failures show the detail message.
            if (premiumPostAddEvent.getResponseStatus() == ResponseCode.UNAUTHORIZED) {
                alertDialogHelper.showWarningDialog(R.string.groupin_processing_error_title, R.string.groupin_authentication_error, R.string.dialog_ok, new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        cache.remove(CacheId.AUTH_TOKEN);
                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                        Ln.d("Calling startActivity to start LoginActivity");
                        startActivity(intent);
                        Ln.d("Calling finish() for the parent activity");
                        getActivity().finish();
                        sweetAlertDialog.hide();
                    }
                });
            } else
                alertDialogHelper.showErrorDialog(R.string.groupin_processing_error_title, getString(R.string.groupin_processing_error_combined, premiumPostAddEvent.getErrorDetailMessage()), R.string.dialog_ok, null);

        } else {
            // changeToSuccessfulProcessing and changeToFailedProcessing work on the loading dialog
            // opened in onValidationSucceeded; only the literal status SUCCESS counts as success.
            if (premiumPostAddEvent.postInfo.getApiResponseStatus().equals("SUCCESS")) {
                alertDialogHelper.changeToSuccessfulProcessing(R.string.groupin_post_add_activity_title, R.string.groupin_post_add_successful, R.string.dialog_ok, new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                            // RESULT_OK tells the calling screen that a post was added before the
                            // host closes.
                            getActivity().setResult(Activity.RESULT_OK);
                            getActivity().finish();
                    }
                });
            } else
                alertDialogHelper.changeToFailedProcessing(R.string.groupin_post_add_activity_title, R.string.groupin_processing_error, R.string.dialog_ok);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Cancelled pickers or upload screens, and results with no Intent, are ignored, so nothing
        // is previewed or recorded.
        if (resultCode == Activity.RESULT_OK && data != null)
            switch (requestCode) {
                case REQUEST_IMAGE_SELECT:
                case REQUEST_VIDEO_SELECT:

                    // Of several picked files, the first is uploaded.
                    latestUri = data.getData() != null || data.getClipData() == null ? data.getData() : data.getClipData().getItemAt(0).getUri();

                    if (latestUri != null) {
                        // The upload starts here, before the progress screen opens; the request
                        // code picks IMAGE or VIDEO.
                        awsUtil.uploadFile(requestCode == REQUEST_IMAGE_SELECT ? AwsUtil.Type.IMAGE : AwsUtil.Type.VIDEO ,latestUri);

                        // The progress screen opens only after BlurBehind finishes, and its
                        // request code is the upload counterpart of the select code, for example
                        // 6001 becomes 6002.
                        BlurBehind.getInstance().execute(getActivity(), new OnBlurCompleteListener() {
                            @Override
                            public void onBlurComplete() {
                                Intent intent = new Intent(getActivity(), UploadProgressBarActivity.class);
                                intent.setFlags(65536);
                                startActivityForResult(intent, requestCode == REQUEST_IMAGE_SELECT ? REQUEST_UPLOAD_IMAGE : REQUEST_UPLOAD_VIDEO);
                            }
                        });
                    }
                    break;
                case REQUEST_UPLOAD_IMAGE:
                    // The upload screen returns the remote URL under BUNDLE_AVATAR_URL; that URL
                    // is what gets posted, while the preview is loaded from the local latestUri.
                    String imageUrl = data.getStringExtra("BUNDLE_AVATAR_URL");

                    ImageView imageView = new ImageView(getActivity());
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

                    int imageViewHeight = (int) getResources().getDimension(R.dimen.default_image_preview_height);
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, imageViewHeight);
                    // A bottom margin of 10 dp converted to pixels; at density 2.0 that is 20 px
                    // between previews.
                    lp.setMargins(0, 0, 0, (int) (10 * Resources.getSystem().getDisplayMetrics().density));

                    llPostImages.addView(imageView);
                    imageView.setLayoutParams(lp);

                    images.add(imageUrl);
                    // NO_STORE keeps the decoded bitmap out of Picasso's memory cache, and fit()
                    // waits until the view has been measured before resizing.
                    picasso.load(latestUri).memoryPolicy(MemoryPolicy.NO_STORE).fit().centerCrop().into(imageView);

                    break;

                case REQUEST_UPLOAD_VIDEO:
                    String videoUrl = data.getStringExtra("BUNDLE_AVATAR_URL");

                    VideoView videoView = new VideoView(getActivity());
                    // The preview plays from the local Uri picked earlier, not from the uploaded
                    // URL.
                    videoView.setVideoURI(latestUri);

                    int videoViewHeight = (int) getResources().getDimension(R.dimen.default_image_preview_height);
                    LinearLayout.LayoutParams lpv = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, videoViewHeight);
                    lpv.setMargins(0, 0, 0, (int) (10 * Resources.getSystem().getDisplayMetrics().density));

                    llPostVideos.addView(videoView);
                    videoView.setLayoutParams(lpv);

                    // Every uploaded video is sent with its returned URL and the type string
                    // INTERNAL.
                    videos.add(new VideoInput(videoUrl, "INTERNAL"));

                    break;
            }
    }

    @Override
    public void onValidationSucceeded() {
        // Shows the loading dialog that onEvent later switches to success or failure.
        alertDialogHelper.changeToLoadingIndicator();

        PostInput postInput = new PostInput();
        // The post carries the text plus whichever single kind of media was attached; the other
        // list stays empty.
        postInput.setImages(images);
        postInput.setVideos(videos);
        postInput.setPostContent(etPostContent.getText().toString());
        // Every post is sent with order 1.
        postInput.setPostOrder(1);

        // Only sends the request; the outcome comes back to onEvent as a PremiumPostAddEvent.
        groupFacade.addPremiumPost(groupInfo.getGroupId(), postInput);
    }

    @Override
    public void onValidationFailed(List<ValidationError> errors) {
        // Each failing rule gets its own message: an EditText shows it inline, and any other view
        // gets a long toast.
        for (ValidationError error : errors) {
            View view = error.getView();
            String message = error.getCollatedErrorMessage(getActivity());

            // DISPLAY ERROR MESSAGE
            if (view instanceof EditText) {
                ((EditText) view).setError(message);
            } else {
                Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
            }
        }
    }
}
