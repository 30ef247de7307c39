/*
 * Lets the user compose a post from text, a visibility date and time, an email-notification
 * switch, tags and uploaded images, videos or PDFs, then submits it through PostFacade. Menu
 * actions open a system file picker. The picked file is uploaded through AwsUtil while
 * UploadProgressBarActivity shows progress, and that screen's result adds a preview plus the
 * remote URL to the lists sent with the post. Submitting runs the Saripaar validator, and only a
 * passing form calls addPost. Network results arrive as sticky EventBus events, received while the
 * fragment is resumed. A successful post with the Facebook switch on goes on to fetch a share
 * hash, open the Facebook share dialog and, after a successful share, record the recommendation.
 */
package sk.ixrenex.android.groupin.core.ui.post;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3Client;
import com.android.datetimepicker.date.DatePickerDialog;
import com.android.datetimepicker.time.RadialPickerLayout;
import com.android.datetimepicker.time.TimePickerDialog;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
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
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import nautilus.framework.mobile.android.core.cache.Cache;
import nautilus.framework.mobile.android.core.cache.persistent.Persistent;
import nautilus.framework.mobile.android.social.facebook.model.FacebookPage;

import org.threeten.bp.ZonedDateTime;
import org.threeten.bp.format.DateTimeFormatter;

import roboguice.activity.RoboAppCompatActivity;
import roboguice.fragment.RoboFragment;
import roboguice.inject.InjectView;
import roboguice.util.Ln;

import sk.ixrenex.android.groupin.R;
import sk.ixrenex.android.groupin.core.cache.CacheId;
import sk.ixrenex.android.groupin.core.config.GroupinConstants;
import sk.ixrenex.android.groupin.core.helper.ui.AlertDialogHelper;
import sk.ixrenex.android.groupin.core.network.aws.AwsUtil;
import sk.ixrenex.android.groupin.core.ui.UploadProgressBarActivity;
import sk.ixrenex.android.groupin.core.ui.login.LoginActivity;
import sk.ixrenex.android.groupin.integration.model.PdfInputDTO;
import sk.ixrenex.android.groupin.integration.model.PostInfo;
import sk.ixrenex.android.groupin.integration.model.TagEntity;
import sk.ixrenex.android.groupin.integration.model.VideoInput;
import sk.ixrenex.android.groupin.integration.service.PostFacade;
import sk.ixrenex.android.groupin.integration.service.RecommendationFacade;
import sk.ixrenex.android.groupin.integration.service.ResponseCode;
import sk.ixrenex.android.groupin.integration.service.event.NetworkTagsListEvent;
import sk.ixrenex.android.groupin.integration.service.event.PostAddEvent;
import sk.ixrenex.android.groupin.integration.service.event.RecommendPostEvent;
import sk.ixrenex.android.groupin.integration.service.event.RecommendPostHashEvent;

/**
 * Serves as its own validation, date and time listener, so the Validator and both picker dialogs
 * call back into this instance and update its fields directly.
 */
public class PostAddFragment extends RoboFragment implements Validator.ValidationListener,
        DatePickerDialog.OnDateSetListener,
        TimePickerDialog.OnTimeSetListener {
    /**
     * Fragment-manager tags for the two picker dialogs, which are shown on the host activity's
     * fragment manager.
     */
    public static final String DATEPICKER_TAG = "postVisibilityDatepicker";
    public static final String TIMEPICKER_TAG = "postVisibilityTimepicker";
    /**
     * Each select code pairs with the next upload code (6001→6002, 6003→6004, 6005→6006).
     * onActivityResult turns a picker result into a progress-screen launch under the paired upload
     * code.
     */
    private static final int REQUEST_IMAGE_SELECT = 6001;
    private static final int REQUEST_VIDEO_SELECT = 6003;
    private static final int REQUEST_PDF_SELECT = 6005;
    private static final int REQUEST_UPLOAD_IMAGE = 6002;
    private static final int REQUEST_UPLOAD_VIDEO = 6004;
    private static final int REQUEST_UPLOAD_PDF = 6006;
    private static final int REQUEST_FACEBOOK_PAGES_LIST = 6007;
    /**
     * Remote URLs of uploaded images, passed as-is to addPost. The menu lets a post have images or
     * videos, but not both.
     */
    private List<String> images = new ArrayList<>();
    private List<VideoInput> videos = new ArrayList<>();
    private List<PdfInputDTO> pdfs = new ArrayList<>();
    /**
     * Ids of tags checked in the tags dialog, sent with the post. The Set keeps each id once even
     * if toggled repeatedly.
     */
    private Set<Integer> selectedPostTagIds = new HashSet<>();
    /**
     * Local URI of the most recently picked file. Set when a picker returns and read when the
     * matching upload result arrives, to draw the preview from the device copy.
     */
    private Uri latestUri;
    /**
     * Stays null until the user picks a date. A null value is passed unchanged to addPost.
     */
    private ZonedDateTime postVisibilityDate;
    /**
     * Set only on a successful PostAddEvent. The share flow reads its id, content and media URLs,
     * so that flow must not start before this is assigned.
     */
    private PostInfo newlyAddedPost;
    /**
     * Filled by NetworkTagsListEvent. Until that arrives, the tags dialog has no items.
     */
    private List<TagEntity> networkTags = new ArrayList<>();
    /**
     * The only field annotated for validation, so an empty post text is the one case that blocks
     * submission.
     */
    @InjectView(R.id.et_post_add_post_content)
    @NotEmpty(messageResId = R.string.groupin_validation_field_required)
    private EditText etPostContent;
    @InjectView(R.id.tvPostVisibilityDate)
    private TextView tvPostVisibilityDate;
    @InjectView(R.id.sEmailNotification)
    private SwitchCompat sEmailNotification;
    @InjectView(R.id.ll_post_add_post_images)
    private LinearLayout llPostImages;
    @InjectView(R.id.ll_post_add_post_videos)
    private LinearLayout llPostVideos;
    @InjectView(R.id.ll_post_add_post_pdfs)
    private LinearLayout llPostPdfs;
    @Inject
    AlertDialogHelper alertDialogHelper;
    @Inject
    private EventBus eventBus;
    @Inject
    @Persistent
    private Cache cache;
    @Inject
    private PostFacade postFacade;
    @Inject
    private Picasso picasso;
    @Inject
    private AmazonS3Client s3Client;
    @Inject
    AmazonS3 s3client;
    @Inject
    private AwsUtil awsUtil;
    @Inject
    private DateTimeFormatter dateTimeFormatter;
    @InjectView(R.id.sShareOnFacebook)
    private SwitchCompat sShareOnFacebook;
    @Inject
    private RecommendationFacade recommendationFacade;
    AccessToken usersAccessToken;
    ArrayList<FacebookPage> facebookPages;
    Validator validator;
    @Inject
    private Tracker tracker;

    /**
     * Receives Facebook SDK activity results forwarded from onActivityResult, so the share
     * dialog's callback can fire.
     */
    CallbackManager callbackManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // The Validator scans this fragment's annotated fields and reports through
        // onValidationSucceeded or onValidationFailed.
        validator = new Validator(this);
        validator.setValidationListener(this);
        // The SDK is initialised here, before the CallbackManager and any ShareDialog are created.
        FacebookSdk.sdkInitialize(getActivity().getApplicationContext());
        callbackManager = CallbackManager.Factory.create();
        tracker.setScreenName("PostAdd");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_post_add, container, false);

        // Casting the host to RoboAppCompatActivity means this fragment only works inside such an
        // activity. The toolbar becomes its action bar with an up arrow.
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        ((RoboAppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ((RoboAppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Answers.getInstance().logContentView(new ContentViewEvent()
                .putContentName("Post add")
                .putContentType("Posts")
                .putContentId("POSTS_ADD"));

        // Tapping the date text starts the date-then-time picking chain. It seeds the picker with
        // the chosen date, or with tomorrow if none is set yet.
        tvPostVisibilityDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ZonedDateTime zdt;

                if (postVisibilityDate != null) {
                    zdt = postVisibilityDate;
                } else {
                    zdt = ZonedDateTime.now().plusDays(1);
                }

                // the picker uses zero-based months
                DatePickerDialog.newInstance(PostAddFragment.this, zdt.getYear(),
                        zdt.getMonthValue() - 1, zdt.getDayOfMonth())
                        .show(getActivity().getFragmentManager(), DATEPICKER_TAG);
            }
        });

        // Starts the tag fetch. The answer arrives later as a NetworkTagsListEvent.
        postFacade.listNetworkTags();
    }

    /**
     * Asks the server for a share hash for the new post. The answer returns as a
     * RecommendPostHashEvent, which builds and shows the share dialog.
     */
    private void shareOnFacebookTimeLine() {
        recommendationFacade.getPostRecommendationHash(newlyAddedPost.getPostId());
    }

    /**
     * Each handler removes its sticky event first, so re-registering in onResume does not deliver
     * the same result again. On error this handler only logs, and any tags already loaded stay in
     * place.
     */
    public void onEvent(NetworkTagsListEvent networkTagsListEvent) {
        eventBus.removeStickyEvent(networkTagsListEvent);

        if (networkTagsListEvent.getErrorKind() != null) {

            Ln.e(networkTagsListEvent.getErrorCause(), "Could not fetch network tags: " + networkTagsListEvent.getErrorDetailMessage());
        } else {
            // Clearing before adding keeps a repeated fetch from duplicating tags in the dialog.
            networkTags.clear();
            networkTags.addAll(networkTagsListEvent.tags.getTags());
        }
    }

    /**
     * Second step of the share flow. It turns the returned hash into a link and opens the Facebook
     * share dialog. On an auth failure it sends the user to login.
     */
    public void onEvent(RecommendPostHashEvent recommendPostHashEvent) {
        eventBus.removeStickyEvent(recommendPostHashEvent);
        if (recommendPostHashEvent.getErrorKind() != null) {
            // On UNAUTHORIZED the dialog's button drops the cached auth token, starts
            // LoginActivity and finishes the host activity. Other errors only show the server's
            // message.
            if (recommendPostHashEvent.getResponseStatus() == ResponseCode.UNAUTHORIZED) {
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
            } else {
                alertDialogHelper.showErrorDialog(R.string.groupin_processing_error_title, getString(R.string.groupin_processing_error_combined, recommendPostHashEvent.getErrorDetailMessage()), R.string.dialog_ok, null);
            }
        } else {
            if (recommendPostHashEvent.recommendOutput.getApiResponseStatus().equals("SUCCESS")) {
                Ln.i("onEvent(recommendOutput)");
                String contentImage = null;
                // A video wins over images as the share picture. The thumbnail key is the object
                // key plus a suffix. For example, a URL with host bkt and path /video/v1 gives
                // bucket bkt and key video/v1-thumbnail-00001.png, and the public host is looked
                // up by bucket.
                if (newlyAddedPost.getPostVideos() != null && !newlyAddedPost.getPostVideos().isEmpty()) {
                    Uri awsUri = Uri.parse(newlyAddedPost.getPostVideos().get(0).getUrl());
                    String bucket = awsUri.getHost();
                    String key = awsUri.getPath().substring(1);
                    key += "-thumbnail-00001.png";

                    contentImage = String.format("https://%s/%s", GroupinConstants.BUCKET_PUBLIC_ENDPOINTS.get(bucket), key);
                    Ln.d("Content image to share: " + contentImage);
                } else if (newlyAddedPost.getPostImages() != null && !newlyAddedPost.getPostImages().isEmpty()) {
                    Uri awsUri = Uri.parse(newlyAddedPost.getPostImages().get(0).getUrl());
                    String bucket = awsUri.getHost();
                    // For images, every "image/" in the key becomes "image-thumbnails/". For
                    // example, path /image/p1.jpg gives key image-thumbnails/p1.jpg.
                    String key = awsUri.getPath().substring(1).replace("image/", "image-thumbnails/");

                    contentImage = String.format("https://%s/%s", GroupinConstants.BUCKET_PUBLIC_ENDPOINTS.get(bucket), key);
                    Ln.d("Content image to share: " + contentImage);
                }

                ShareLinkContent linkContent = new ShareLinkContent.Builder()
                        .setContentUrl(Uri.parse(String.format("https://%s.beintouch.io/posts/%d/%s", cache.get(CacheId.NETWORK_URL_SLUG, String.class), newlyAddedPost.getPostId(), recommendPostHashEvent.recommendOutput.getUniqueHash())))
                        .setContentTitle(String.format("@%s", getString(R.string.app_name)))
                        .setContentDescription(newlyAddedPost.getPostContent())
                        .setImageUrl(contentImage == null ? null : Uri.parse(contentImage))
                        .build();
                // The dialog is built on this fragment, so its result comes back to
                // onActivityResult and reaches the callback below through callbackManager.
                final ShareDialog shareDialog = new ShareDialog(this);
                shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
                    @Override
                    public void onSuccess(Sharer.Result result) {
                        // Only a completed share is recorded. The server's answer arrives as a
                        // RecommendPostEvent. A cancel does nothing.
                        recommendationFacade.recommendPost(newlyAddedPost.getPostId());
                    }

                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onError(FacebookException e) {
                        alertDialogHelper.showErrorDialog(R.string.groupin_post_share_dialog_title, R.string.groupin_post_share_dialog_message_error, R.string.dialog_ok, new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                sweetAlertDialog.hide();
                            }
                        });
                    }
                });

                shareDialog.show(linkContent);

            } else {
                alertDialogHelper.showFailedProcessing(R.string.groupin_post_share_dialog_title, R.string.groupin_processing_error, R.string.dialog_ok);
            }
        }
    }

    /**
     * Last step of the share flow. Success is only logged. Errors and non-SUCCESS statuses show
     * dialogs, as in the other handlers.
     */
    public void onEvent(RecommendPostEvent recommendPostEvent) {
        eventBus.removeStickyEvent(recommendPostEvent);
        if (recommendPostEvent.getErrorKind() != null) {
            if (recommendPostEvent.getResponseStatus() == ResponseCode.UNAUTHORIZED) {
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
            } else {
                alertDialogHelper.showErrorDialog(R.string.groupin_processing_error_title, getString(R.string.groupin_processing_error_combined, recommendPostEvent.getErrorDetailMessage()), R.string.dialog_ok, null);
            }
        } else {
            if (recommendPostEvent.recommendOutput.getApiResponseStatus().equals("SUCCESS")) {
                Ln.i("onEvent(recommendOutput)");

                Ln.d("post was successfully shared");
            } else {
                alertDialogHelper.showFailedProcessing(R.string.groupin_post_share_dialog_title, R.string.groupin_processing_error, R.string.dialog_ok);
            }
        }
    }

    /**
     * Sticky registration delivers events that were posted while the fragment was paused, such as
     * a post result finishing during the upload screen.
     */
    @Override
    public void onResume() {
        super.onResume();
        Ln.d("registering to eventBus");
        eventBus.registerSticky(this);

    }

    /**
     * After this, new events wait as sticky events until the next onResume.
     */
    @Override
    public void onPause() {
        Ln.d("unregistering from eventBus");
        eventBus.unregister(this);

        super.onPause();
    }

    /**
     * Each item is null-checked, so an item missing from the menu resource is skipped instead of
     * failing. All icons use the same accent colour and action-bar size.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_post_add, menu);

        MenuItem mniUploadImage = menu.findItem(R.id.menuItemUploadImage);
        if (mniUploadImage != null) {
            mniUploadImage.setIcon(new IconDrawable(getContext(), IoniconsIcons.ion_android_camera).colorRes(R.color.appNavBar_accentColor).actionBarSize());
        }

        MenuItem mniUploadVideo = menu.findItem(R.id.menuItemUploadVideo);
        if (mniUploadVideo != null) {
            mniUploadVideo.setIcon(new IconDrawable(getContext(), IoniconsIcons.ion_ios_videocam).colorRes(R.color.appNavBar_accentColor).actionBarSize());
        }

        MenuItem mniSubmit = menu.findItem(R.id.menuItemAddPostSubmit);
        if (mniSubmit != null) {
            mniSubmit.setIcon(new IconDrawable(getContext(), IoniconsIcons.ion_android_send).colorRes(R.color.appNavBar_accentColor).actionBarSize());
        }

        MenuItem mniSetTags = menu.findItem(R.id.menuItemSetTags);
        if (mniSetTags != null) {
            mniSetTags.setIcon(new IconDrawable(getContext(), IoniconsIcons.ion_pricetags).colorRes(R.color.appNavBar_accentColor).actionBarSize());
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean success;
        switch (item.getItemId()) {
            case R.id.menuItemSetTags:
                showTagsSelectionDialog();
                success = true;
                break;
            case R.id.menuItemAddPostSubmit:
                // Submission goes through validation. The post is only sent from
                // onValidationSucceeded.
                validator.validate();
                success = true;
                break;
            case R.id.menuItemUploadImage:
                // An image pick is refused once any video is attached. The video case below
                // mirrors this, which keeps images and videos from mixing in one post.
                if (!videos.isEmpty()) {
                    alertDialogHelper.showWarningDialog(R.string.groupin_post_add_activity_title, R.string.groupin_post_add_warning_image_video_upload, R.string.dialog_ok);
                } else {
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setType("image/*");
                    // Multiple selection is allowed, but onActivityResult uploads only the first
                    // picked file.
                    intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                    startActivityForResult(intent, REQUEST_IMAGE_SELECT);
                }
                success = true;
                break;
            case R.id.menuItemUploadVideo:
                if (!images.isEmpty()) {
                    alertDialogHelper.showWarningDialog(R.string.groupin_post_add_activity_title, R.string.groupin_post_add_warning_image_video_upload, R.string.dialog_ok);
                } else {
                    Intent videoIntent = new Intent(Intent.ACTION_GET_CONTENT);
                    videoIntent.setType("video/*");
                    videoIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                    startActivityForResult(videoIntent, REQUEST_VIDEO_SELECT);
                }
                success = true;
                break;
            // Other items, such as the up arrow, fall through to the default handling.
            default:
                success = super.onOptionsItemSelected(item);
                break;
        }

        return success;
    }

    /**
     * Result of addPost. It updates the loading dialog that onValidationSucceeded opened.
     */
    public void onEvent(PostAddEvent postAddEvent) {
        eventBus.removeStickyEvent(postAddEvent);
        if (postAddEvent.getErrorKind() != null) {
            if (postAddEvent.getResponseStatus() == ResponseCode.UNAUTHORIZED) {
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
            } else {
                alertDialogHelper.showErrorDialog(R.string.groupin_processing_error_title, getString(R.string.groupin_processing_error_combined, postAddEvent.getErrorDetailMessage()), R.string.dialog_ok, null);
            }
        } else {

            // On SUCCESS the post is stored and sharing starts before the success dialog. The
            // dialog's button then finishes the host with RESULT_OK.
            if (postAddEvent.postInfo.getApiResponseStatus().equals("SUCCESS")) {
                newlyAddedPost = postAddEvent.postInfo;

                if (sShareOnFacebook.isChecked()) {
                    shareOnFacebookTimeLine();
                }
                alertDialogHelper.changeToSuccessfulProcessing(R.string.groupin_post_add_activity_title, R.string.groupin_post_add_successful, R.string.dialog_ok, new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        getActivity().setResult(Activity.RESULT_OK);
                        getActivity().finish();
                    }
                });
            } else if (postAddEvent.postInfo.getApiResponseStatus().equals("ERROR_NOT_AUTHENTICATED")) {
                cache.remove(CacheId.AUTH_TOKEN);
                Intent intent = new Intent(getActivity(), LoginActivity.class);

                Ln.d("Calling startActivity to start LoginActivity");
                startActivity(intent);
                Ln.d("Calling finish() for the parent activity");
                getActivity().finish();
            } else {
                // Any other status turns the loading dialog into a failure message, and the form
                // stays open for another try.
                alertDialogHelper.changeToFailedProcessing(R.string.groupin_post_add_activity_title, R.string.groupin_processing_error, R.string.dialog_ok);
            }
        }
    }

    /**
     * Branch order matters. An OK upload result without data is an error. OK results with data are
     * routed by code. Everything else, including cancelled picks, goes to the Facebook callback
     * manager.
     */
    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && data == null && (requestCode == REQUEST_UPLOAD_IMAGE || requestCode == REQUEST_UPLOAD_VIDEO || requestCode == REQUEST_UPLOAD_PDF)) {
            alertDialogHelper.showErrorDialog(R.string.groupin_upload_progress_dialog_error_title, R.string.groupin_upload_progress_dialog_error_info, R.string.dialog_ok, new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sdDialog) {
                    sdDialog.hide();
                }
            });
        } else if (resultCode == Activity.RESULT_OK && data != null) {
            switch (requestCode) {
                case REQUEST_UPLOAD_IMAGE:
                    // The progress screen returns the uploaded file's URL under this extra for all
                    // three types. A missing extra means the upload did not produce a URL.
                    if (!data.hasExtra("BUNDLE_AVATAR_URL")) {
                        alertDialogHelper.showErrorDialog(R.string.groupin_upload_progress_dialog_error_title, R.string.groupin_upload_progress_dialog_error_info, R.string.dialog_ok, new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sdDialog) {
                                sdDialog.hide();
                            }
                        });
                    } else {
                        String avatarUrl = data.getStringExtra("BUNDLE_AVATAR_URL");
                        ImageView imv = new ImageView(getActivity());
                        imv.setScaleType(ImageView.ScaleType.CENTER_CROP);

                        // Preview height comes from a dimension resource. The bottom margin is 10
                        // dp in pixels, for example 20 px at density 2.0.
                        int height = (int) getResources().getDimension(R.dimen.default_image_preview_height);
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT, height);
                        layoutParams.setMargins(0, 0, 0, (int) (10 * Resources.getSystem().getDisplayMetrics().density));
                        llPostImages.addView(imv);
                        imv.setLayoutParams(layoutParams);
                        // The remote URL is stored for the post, but the preview loads from the
                        // local URI. NO_STORE keeps that bitmap out of Picasso's memory cache.
                        images.add(avatarUrl);
                        picasso.load(latestUri)
                                .memoryPolicy(MemoryPolicy.NO_STORE)
                                .fit()
                                .centerCrop()
                                .into(imv);
                    }
                    break;
                case REQUEST_UPLOAD_VIDEO:
                    if (!data.hasExtra("BUNDLE_AVATAR_URL")) {
                        alertDialogHelper.showErrorDialog(R.string.groupin_upload_progress_dialog_error_title, R.string.groupin_upload_progress_dialog_error_info, R.string.dialog_ok, new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sdDialog) {
                                sdDialog.hide();
                            }
                        });
                    } else {
                        String videoAvatarUrl = data.getStringExtra("BUNDLE_AVATAR_URL");

                        VideoView videoView = new VideoView(getActivity());
                        videoView
                                .setVideoURI(latestUri);
                        int height = (int) getResources().getDimension(R.dimen.default_image_preview_height);
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT, height);
                        layoutParams.setMargins(0, 0, 0, (int) (10 * Resources.getSystem().getDisplayMetrics().density));
                        llPostVideos.addView(videoView);
                        videoView.setLayoutParams(layoutParams);
                        // Each video is recorded with the "INTERNAL" marker next to its uploaded
                        // URL.
                        videos.add(new VideoInput(videoAvatarUrl, "INTERNAL"));
                    }
                    break;
                case REQUEST_UPLOAD_PDF:
                    if (!data.hasExtra("BUNDLE_AVATAR_URL")) {
                        alertDialogHelper.showErrorDialog(R.string.groupin_upload_progress_dialog_error_title, R.string.groupin_upload_progress_dialog_error_info, R.string.dialog_ok, new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sdDialog) {
                                sdDialog.hide();
                            }
                        });
                    } else {
                        String pdfUrl = data.getStringExtra("BUNDLE_AVATAR_URL");

                        // The placeholder is inflated without a parent and added as-is. Every PDF
                        // gets the same generic label and name.
                        LinearLayout pdfPlaceholder = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.layout_pdf_placeholder, null);
                        Button button = (Button) pdfPlaceholder.findViewById(R.id.btn_pdf);
                        button.setText(R.string.groupin_post_add_unnamed_pdf);
                        llPostPdfs.addView(pdfPlaceholder);
                        pdfs.add(new PdfInputDTO(pdfUrl, "unnamed pdf"));
                    }
                    break;
                case REQUEST_IMAGE_SELECT:
                case REQUEST_VIDEO_SELECT:
                case REQUEST_PDF_SELECT:
                    // Picking a file starts the upload at once, then opens the progress screen
                    // under the matching upload code. The progress screen's result comes back
                    // through this method. Of several picked files, the first is uploaded.
                    latestUri = data.getData() != null || data.getClipData() == null ? data.getData() : data.getClipData().getItemAt(0).getUri();
                    // If no URI could be read, nothing is uploaded and no progress screen opens.
                    if (latestUri != null) {
                        // The upload type follows the select code: image, video, or PDF for
                        // anything else.
                        awsUtil.uploadFile(requestCode == REQUEST_IMAGE_SELECT ? AwsUtil.Type.IMAGE : requestCode == REQUEST_VIDEO_SELECT ? AwsUtil.Type.VIDEO : AwsUtil.Type.PDF, latestUri);
                        // The progress screen opens only after the blur finishes. requestCode is
                        // final so the listener can map it to the paired upload code.
                        BlurBehind.getInstance().execute(getActivity(), new OnBlurCompleteListener() {
                            @Override
                            public void onBlurComplete() {
                                Intent intent = new Intent(getActivity(), UploadProgressBarActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                startActivityForResult(intent, requestCode == REQUEST_IMAGE_SELECT ? REQUEST_UPLOAD_IMAGE : requestCode == REQUEST_VIDEO_SELECT ? REQUEST_UPLOAD_VIDEO : REQUEST_UPLOAD_PDF);
                            }
                        });

                    }
                    break;
                default:
                    // Codes not handled here, such as the share dialog's, are passed to the
                    // Facebook callback manager.
                    callbackManager.onActivityResult(requestCode, resultCode, data);
                    break;
            }
        } else {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * The loading indicator opened here is the same dialog that onEvent(PostAddEvent) later turns
     * into success or failure. The three lists and the tag set are passed as they stand now.
     */
    @Override
    public void onValidationSucceeded() {
        alertDialogHelper.changeToLoadingIndicator();
        postFacade.addPost(etPostContent.getText().toString(), images, videos, pdfs, postVisibilityDate, sEmailNotification.isChecked(), selectedPostTagIds);
    }

    /**
     * Field errors show inline on EditTexts. Any other failing view gets a long toast.
     */
    @Override
    public void onValidationFailed(List<ValidationError> errors) {
        for (ValidationError error : errors) {
            View view = error.getView();
            String message = error.getCollatedErrorMessage(getActivity());

            if (view instanceof EditText) {
                ((EditText) view).setError(message);
            } else {

                Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * The picker months are zero-based, so monthOfYear 0 means January. The time of day is kept
     * from the current value, or from now if unset. The day is set after the month, so a day
     * clamped by withMonth (31 becoming 28) is then overwritten with the picked day.
     */
    @Override
    public void onDateSet(DatePickerDialog datePickerDialog, int year, int monthOfYear, int dayOfMonth) {
        if (postVisibilityDate == null) {
            postVisibilityDate = ZonedDateTime.now();
        }

        postVisibilityDate = postVisibilityDate
                .withYear(year)
                .withMonth(monthOfYear + 1)
                .withDayOfMonth(dayOfMonth);

        // The text is updated before the time picker opens, so the date shows even if the time
        // dialog is dismissed.
        tvPostVisibilityDate.setText(dateTimeFormatter.format(postVisibilityDate));

        // Opens the time picker in 24-hour mode, seeded with the current hour and minute.
        TimePickerDialog.newInstance(PostAddFragment.this, postVisibilityDate.getHour(), postVisibilityDate.getMinute(), true)
                .show(getActivity().getFragmentManager(), TIMEPICKER_TAG);
    }

    /**
     * Relies on postVisibilityDate being non-null. That holds because the time picker is only
     * opened from onDateSet, which sets it first. Seconds and smaller units are left as they were.
     */
    @Override
    public void onTimeSet(RadialPickerLayout radialPickerLayout, int hourOfDay, int minute) {
        postVisibilityDate = postVisibilityDate
                .withHour(hourOfDay)
                .withMinute(minute);

        tvPostVisibilityDate.setText(dateTimeFormatter.format(postVisibilityDate));
    }

    /**
     * Builds arrays parallel to networkTags, so index i in the dialog maps back to
     * networkTags.get(i). That list must not change while the dialog is open. Each toggle updates
     * selectedPostTagIds at once, since the dialog has no confirm button.
     */
    private void showTagsSelectionDialog() {
        String[] items = new String[networkTags.size()];
        final boolean[] selectedTags = new boolean[networkTags.size()];

        for (int i = 0; i < networkTags.size(); i++) {
            TagEntity tag = networkTags.get(i);
            items[i] = tag.getValue();
            selectedTags[i] = selectedPostTagIds.contains(tag.getId());
        }

        AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
        b.setMultiChoiceItems(items, selectedTags, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i, boolean b) {
                Ln.d("onClick i=%d, b=%s", i, b);

                if (b) {
                    selectedPostTagIds.add(networkTags.get(i).getId());
                } else {
                    selectedPostTagIds.remove(networkTags.get(i).getId());
                }
            }
        });

        // Dismissing the dialog keeps every toggle already made.
        AlertDialog alertDialog = b.create();
        alertDialog.show();
    }
}
