/*
 * Shows one post handed over in the host activity's intent, with its comment list, a footer for
 * adding comments, and toolbar actions for sharing and admin-only deletion. Each server request
 * goes through an injected facade, and its result comes back later as a sticky EventBus event
 * handled by one of the onEvent methods. The fragment registers for those events in onResume and
 * unregisters in onPause, and every handler removes its sticky event first so it is not delivered
 * again on the next registration. Sharing is a chain: menu tap, recommendation hash request,
 * RecommendPostHashEvent, share link, system chooser, then recommendPost.
 */
package sk.ixrenex.android.groupin.core.ui.post;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.amazonaws.services.s3.AmazonS3;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.inject.Inject;
import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.IoniconsIcons;
import com.joanzapata.iconify.widget.IconTextView;
import com.nhaarman.listviewanimations.appearance.simple.ScaleInAnimationAdapter;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import de.greenrobot.event.EventBus;
import de.hdodenhof.circleimageview.CircleImageView;

import nautilus.framework.mobile.android.core.cache.Cache;
import nautilus.framework.mobile.android.core.cache.persistent.Persistent;
import nautilus.framework.mobile.android.core.cache.persistent.PrivatePersistent;

import org.apache.commons.lang3.StringUtils;

import roboguice.activity.RoboAppCompatActivity;
import roboguice.fragment.RoboFragment;
import roboguice.inject.InjectView;
import roboguice.util.Ln;

import sk.ixrenex.android.groupin.R;
import sk.ixrenex.android.groupin.core.cache.CacheId;
import sk.ixrenex.android.groupin.core.config.GroupinConstants;
import sk.ixrenex.android.groupin.core.helper.ui.AlertDialogHelper;
import sk.ixrenex.android.groupin.core.ui.login.LoginActivity;
import sk.ixrenex.android.groupin.integration.model.PostImageEntity;
import sk.ixrenex.android.groupin.integration.model.PostInfo;
import sk.ixrenex.android.groupin.integration.model.PostVideoEntity;
import sk.ixrenex.android.groupin.integration.model.Role;
import sk.ixrenex.android.groupin.integration.service.CommentFacade;
import sk.ixrenex.android.groupin.integration.service.PostFacade;
import sk.ixrenex.android.groupin.integration.service.RecommendationFacade;
import sk.ixrenex.android.groupin.integration.service.ResponseCode;
import sk.ixrenex.android.groupin.integration.service.event.CommentAddEvent;
import sk.ixrenex.android.groupin.integration.service.event.CommentListEvent;
import sk.ixrenex.android.groupin.integration.service.event.PostDeleteEvent;
import sk.ixrenex.android.groupin.integration.service.event.RecommendPostEvent;
import sk.ixrenex.android.groupin.integration.service.event.RecommendPostHashEvent;

/**
 * The adapter, the animation adapter and post are plain fields set in onCreate or initLayout. The
 * views are looked up again each time a view is built, so loaded comments survive while the
 * fragment instance does.
 */
public class PostDetailsFragment extends RoboFragment {

    /**
     * Pulling from the top reloads the newest comments and pulling from the bottom pages in older
     * ones; the spinner stays until a CommentListEvent arrives.
     */
    @InjectView(R.id.swipy_post_comments)
    private SwipyRefreshLayout swipyRefreshLayout;

    /**
     * Holds the post header above the comment rows and the comment input footer below them; both
     * are added in initLayout.
     */
    @InjectView(R.id.lv_post_comments)
    private ListView lvPostComments;

    /**
     * Used for listNewest, listOlder and add; their results arrive as CommentListEvent and
     * CommentAddEvent.
     */
    @Inject
    private CommentFacade commentFacade;

    @Inject
    PostFacade postFacade;

    @Inject
    AlertDialogHelper alertDialogHelper;

    @Inject
    RecommendationFacade recommendationFacade;

    /**
     * Both are created with the footer in createListFooter; the text is read when the button is
     * clicked and cleared after a successful add.
     */
    private EditText etCommentAdd;
    private ImageButton ibCommentAdd;

    /**
     * Read from the intent in onCreate and dereferenced at once there, so the host activity must
     * supply the extra; every request and the header use its id and content.
     */
    private PostInfo post;
    /**
     * Wraps adapter to animate rows; like adapter it is built only once per fragment instance and
     * re-attached to each new ListView.
     */
    private ScaleInAnimationAdapter animAdapter;
    private CommentsListAdapter adapter;

    /**
     * Fills the header views from post in updateListHeader.
     */
    @Inject
    private PostLayoutCreator layoutCreator;

    /**
     * These header views are looked up through the activity in updateListHeader, not injected,
     * because they live in the inflated list header.
     */
    private CircleImageView ivPostAvatar;
    private TextView tvPostBy;
    private IconTextView itvPostDate;
    private TextView tvPostContent;
    private ViewGroup vgImages;
    private ViewGroup vgVideos;
    private ViewGroup vgAudios;
    private ViewGroup vgPdfs;

    @Inject
    private EventBus eventBus;

    /**
     * Persistent cache read for the network URL slug of share links; the auth token is removed
     * from it on an UNAUTHORIZED response.
     */
    @Inject
    @Persistent
    private Cache cache;

    /**
     * Source of the user's Role, read once in onCreate.
     */
    @Inject
    @PrivatePersistent
    private Cache privatePersistentCache;

    /**
     * Tracker for analytics
     */
    @Inject
    private Tracker tracker;
    /**
     * Decides in onCreateOptionsMenu whether the delete item stays visible; anything other than
     * Role.ADMIN, including null when nothing is cached, hides it.
     */
    private Role userRole;

    @Inject
    AmazonS3 s3client;

    /**
     * Created in onCreate and fed by onActivityResult so Facebook share callbacks registered with
     * it receive their results.
     */
    private CallbackManager callbackManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The host activity's intent carries the PostInfo under this key; getParcelableExtra
        // returns null if it is absent.
        post = getActivity().getIntent().getParcelableExtra("intent_param_post_info");

        setHasOptionsMenu(true);

        // The SDK is initialized before CallbackManager.Factory.create, so the Facebook objects
        // are set up before any share dialog could use them.
        FacebookSdk.sdkInitialize(getActivity().getApplicationContext());
        callbackManager = CallbackManager.Factory.create();

        // A post with a title is tracked as a lesson, which picks the screen name, the event
        // category and whether the title or the content goes into the label.
        final boolean isPremiumPost = post.getPostTitle() != null;

        if (userRole == null) {
            userRole = privatePersistentCache.get(CacheId.ROLE, Role.class);
        }

        tracker.setScreenName(isPremiumPost ? "LessonDetails" : "PostDetails");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

        // Label example: a plain post with id 42 and content "Hello everyone, welcome" is
        // abbreviated to 20 characters, giving "42: 'Hello everyone, w...'".
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory(isPremiumPost ? "Lesson" : "Post")
                .setAction("View")
                .setLabel(String.format("%d: '%s'", post.getPostId(),
                        StringUtils.abbreviate(isPremiumPost ? post.getPostTitle() : post.getPostContent(), 20)))
                .build());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_post_details, container, false);

        // The layout's own toolbar becomes the support action bar with an up arrow; the casts
        // require the host to be a RoboAppCompatActivity.
        Toolbar myToolbar = (Toolbar) view.findViewById(R.id.toolbar);
        ((RoboAppCompatActivity)getActivity()).setSupportActionBar(myToolbar);
        ((RoboAppCompatActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // RoboFragment fills the @InjectView fields in super.onViewCreated, so initLayout must run
        // after that call.
        initLayout();
        // Logs the view to Answers with the post id as a custom attribute.
        Answers.getInstance().logContentView(new ContentViewEvent()
                .putContentName("Post details")
                .putContentType("Posts")
                .putContentId("POSTS_DETAILS")
                .putCustomAttribute("Post ID", String.valueOf(post.getPostId())));
    }

    /**
     * Initializes layout.
     */
    private void initLayout() {
        // The count checks stop a header or footer from being added twice to the same ListView if
        // initLayout runs again on it.
        if (lvPostComments.getHeaderViewsCount() == 0) {
            lvPostComments.addHeaderView(createListHeader());
        }
        if (lvPostComments.getFooterViewsCount() == 0) {
            lvPostComments.addFooterView(createListFooter());
        }

        // Creating the adapter only when it is null keeps comments already loaded by this fragment
        // instance when its view is rebuilt.
        if (adapter == null) {
            adapter = new CommentsListAdapter(getActivity());
            // Reset cached list checksum
            cache.remove(CacheId.LAST_EVENT_ATTENDANCE_LIST_CHECKSUM);
        }
        if (animAdapter == null) {
            animAdapter = new ScaleInAnimationAdapter(adapter);
            // The animation adapter needs the list it animates, so it is bound to the current
            // ListView.
            animAdapter.setAbsListView(lvPostComments);
        }
        // Header and footer are added before setAdapter, which older Android versions require for
        // ListView.
        lvPostComments.setAdapter(animAdapter);

        // Configure pull-to-refresh and pull-on-scroll-down
        swipyRefreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection swipyRefreshLayoutDirection) {

                // TOP reloads from the start, BOTTOM asks for the next page after the rows already
                // shown; any other direction only logs.
                switch (swipyRefreshLayoutDirection) {
                    case TOP:
                        getNewestCommentsFromServer();
                        break;
                    case BOTTOM:
                        getOlderCommentsFromServer();
                        break;
                    default:
                        Ln.i("onRefresh() unhandled direction: " + swipyRefreshLayoutDirection + ". No action will be taken.");
                        break;
                }
            }
        });
        // Only an empty list triggers a fetch, so a rebuilt view over a retained adapter shows its
        // rows without reloading; the spinner is shown by hand until CommentListEvent turns it
        // off.
        if (adapter.isEmpty()) {
            swipyRefreshLayout.setRefreshing(true);
            getNewestCommentsFromServer();
        }
        // Runs after the header has been added so its views can be found and filled.
        updateListHeader();
    }


    /**
     * Updates list header.
     */
    void updateListHeader() {
        // Views are found through the activity's view hierarchy, which includes this fragment's
        // layout and the list header inflated into it.
        Activity activity = getActivity();

        ivPostAvatar = (CircleImageView) activity.findViewById(R.id.iv_post_details_post_avatar);
        tvPostBy = (TextView) activity.findViewById(R.id.tv_post_details_post_by);
        itvPostDate = (IconTextView) activity.findViewById(R.id.itv_post_details_post_previev_date);
        tvPostContent = (TextView) activity.findViewById(R.id.tv_post_details_preview_content);

        vgImages = (ViewGroup) activity.findViewById(R.id.ll_post_details_post_images);
        vgVideos = (ViewGroup) activity.findViewById(R.id.ll_post_details_post_videos);
        vgAudios = (ViewGroup) activity.findViewById(R.id.ll_post_details_post_audios);
        vgPdfs = (ViewGroup) activity.findViewById(R.id.ll_post_details_post_pdfs);

        Button bAudioPlayPause = (Button) activity.findViewById(R.id.btn_play_pause);
        Button bAudioStop = (Button) activity.findViewById(R.id.btn_stop);
        SeekBar sbAudioProgress = (SeekBar) activity.findViewById(R.id.sb_audio_progress);
        TextView tvAudioTime = (TextView) activity.findViewById(R.id.tv_audio_time);

        // PostLayoutCreator fills the avatar, author, date, content and media containers from
        // post; the audio controls are passed along with the audio container.
        layoutCreator.initPostLayout(getActivity(), post, ivPostAvatar, tvPostBy, itvPostDate, tvPostContent,
                vgImages, vgVideos, vgAudios, vgPdfs,
                null, bAudioPlayPause, bAudioStop, sbAudioProgress, tvAudioTime,
                null, null, null, null, false);
    }

    /**
     * The parent is null because the ListView supplies layout parameters when it adds the header.
     */
    View createListHeader() {
        return LayoutInflater.from(getActivity()).inflate(R.layout.layout_post_details_header, null, false);
    }

    /**
     * Builds the comment input row and keeps references to its button and text field in fields.
     */
    View createListFooter() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_comment_add, null, false);

        ibCommentAdd = (ImageButton) view.findViewById(R.id.ib_comment_add);
        ibCommentAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Input is trimmed first, so text of only spaces becomes empty and leads to the
                // warning dialog instead of a request.
                String comment = etCommentAdd.getText().toString().trim();
                if (!StringUtils.isEmpty(comment)) {
                    // The add result arrives later as CommentAddEvent; hiding the keyboard here
                    // does not wait for it.
                    commentFacade.add(comment, post.getPostId());
                    // everything OK, hide keyboard
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                } else {
                    alertDialogHelper.showWarningDialog(R.string.groupin_comment_add_empty_title,
                            R.string.groupin_comment_add_empty_subtitle, R.string.dialog_ok);
                }
            }
        });

        // The click listener reads this field at click time, so assigning it after setting the
        // listener is fine.
        etCommentAdd = (EditText) view.findViewById(R.id.et_comment_add);

        return view;
    }

    private void getNewestCommentsFromServer() {
        commentFacade.listNewest(post.getPostId());
    }

    private void getOlderCommentsFromServer() {
        // The offset is the number of comment rows the adapter holds, not counting the header and
        // footer the ListView adds. For example, with 20 comments loaded, older comments are
        // requested starting after those 20.
        commentFacade.listOlder(post.getPostId(), adapter.getCount());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Icons come from Ionicons, tinted with the nav bar accent colour and sized for the action
        // bar.
        inflater.inflate(R.menu.menu_post_details, menu);

        MenuItem mniShare = menu.findItem(R.id.menuItemShare);
        if (mniShare != null) {
            mniShare.setIcon(new IconDrawable(getContext(), IoniconsIcons.ion_android_share_alt)
                    .colorRes(R.color.appNavBar_accentColor).actionBarSize());
        }

        // The delete item gets its icon first and is then hidden for every role except ADMIN.
        MenuItem mniDeletePost = menu.findItem(R.id.menuItemPostDetailsDeletePost);
        if (mniDeletePost != null) {
            mniDeletePost.setIcon(new IconDrawable(getContext(), IoniconsIcons.ion_android_delete)
                    .colorRes(R.color.appNavBar_accentColor).actionBarSize());

            // Allow delete only for admins
            if (userRole != Role.ADMIN) {
                mniDeletePost.setVisible(false);
            }
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // handled stays true for the two items handled here; any other item, such as home/up, goes
        // to the superclass.
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.menuItemPostDetailsDeletePost:
                // Deletion waits for the user to confirm; the server result arrives as
                // PostDeleteEvent.
                alertDialogHelper.showConfirmDialog(R.string.groupin_menu_post_details_delete_post,
                        R.string.groupin_post_delete_confirm_message, R.string.dialog_ok,
                        new AlertDialogHelper.AlertDialogListener() {
                            @Override
                            public void onConfirmClicked() {
                                postFacade.deletePost(post.getPostId());
                            }
                        });
                break;
            case R.id.menuItemShare:
                requestPostShare();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    private void requestPostShare() {
        // Only the hash is requested here; the link is built and shared in
        // onEvent(RecommendPostHashEvent).
        recommendationFacade.getPostRecommendationHash(post.getPostId());
    }

    /**
     * Removing the sticky event first stops it from being handed over again when the fragment
     * re-registers in onResume.
     */
    public void onEvent(RecommendPostHashEvent hashEvent) {
        eventBus.removeStickyEvent(hashEvent);

        // An error with UNAUTHORIZED drops the cached auth token after the user taps OK, then
        // opens LoginActivity and finishes this activity; any other error shows the server's
        // detail message.
        if (hashEvent.getErrorKind() != null) {
            if (hashEvent.getResponseStatus() == ResponseCode.UNAUTHORIZED) {
                alertDialogHelper.showWarningDialog(R.string.groupin_processing_error_title,
                        R.string.groupin_authentication_error, R.string.dialog_ok,
                        new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                //after user clicks ok we will call login activity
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
                alertDialogHelper.showErrorDialog(R.string.groupin_processing_error_title,
                        getString(R.string.groupin_processing_error_combined, hashEvent.getErrorDetailMessage()),
                        R.string.dialog_ok, null);
            }
        } else {
            // Only the status string "SUCCESS" counts as success. The first video takes priority
            // over the first image when picking a preview image.
            if (hashEvent.recommendOutput.getApiResponseStatus().equals("SUCCESS")) {
                Ln.i("onEvent(recommendOutput)");

                // Try to find some image to accompany share content
                String contentImage = null;
                if ((post.getPostVideos() != null) && !post.getPostVideos().isEmpty()) {
                    // So we take first one
                    Uri awsUri = Uri.parse(post.getPostVideos().get(0).getUrl());
                    String bucket = awsUri.getHost();
                    String key = awsUri.getPath().substring(1); // Drop leading '/'
                    key += "-thumbnail-00001.png"; // Thumbnail appended to key name
                    // We need to generate public URL
                    contentImage = String.format("https://%s/%s", GroupinConstants.BUCKET_PUBLIC_ENDPOINTS.get(bucket), key);
                    Ln.d("Content image to share: " + contentImage);
                } else if ((post.getPostImages() != null) && !post.getPostImages().isEmpty()) {
                    // So we take first one
                    Uri awsUri = Uri.parse(post.getPostImages().get(0).getUrl());
                    String bucket = awsUri.getHost();
                    String key = awsUri.getPath().substring(1); // Drop leading '/'
                    // We need to generate public URL of a thumbnail
                    key = key.replace("image/", "image-thumbnails/");
                    contentImage = String.format("https://%s/%s", GroupinConstants.BUCKET_PUBLIC_ENDPOINTS.get(bucket), key);
                    Ln.d("Content image to share: " + contentImage);
                }

                // Build share link
                String link = String.format("https://%s.app-share.example/posts/%d/%s",
                        cache.get(CacheId.NETWORK_URL_SLUG, String.class), post.getPostId(),
                        hashEvent.recommendOutput.getUniqueHash());

                // The link combines the cached network slug, the post id and the hash from the
                // server.
                shareViaIntent(link, contentImage);
            } else {
                // The request succeeded but the server reported a status other than SUCCESS.
                alertDialogHelper.showFailedProcessing(R.string.groupin_post_share_dialog_title,
                        R.string.groupin_processing_error, R.string.dialog_ok);
            }
        }
    }

    private void shareOnFacebook(String link, String contentImage) {
        ShareLinkContent content = new ShareLinkContent.Builder()
                .setContentUrl(Uri.parse(link))
                .setContentTitle(String.format("@%s", getString(R.string.app_name)))
                .setContentDescription(post.getPostContent())
                .setImageUrl(contentImage == null ? null : Uri.parse(contentImage))
                .build();

        ShareDialog shareDialog = new ShareDialog(this);
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                // Mark as shared
                recommendationFacade.recommendPost(post.getPostId());
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(FacebookException error) {
                alertDialogHelper.showErrorDialog(R.string.groupin_post_share_dialog_title,
                        R.string.groupin_post_share_dialog_message_error, R.string.dialog_ok,
                        new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                sweetAlertDialog.hide();
                            }
                        });
            }
        });
        ShareDialog.show(PostDetailsFragment.this, content);
    }

    private void shareViaIntent(String link, String contentImage) {
        // The link is sent as plain text through ACTION_SEND; FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET
        // makes the activity that handles it be cleared when the task is reset.
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

        // Add link to share
        shareIntent.putExtra(Intent.EXTRA_TEXT, link);

        // The chooser is started and the recommendation is recorded right away, without knowing
        // whether the user picks a target.
        startActivity(
                Intent.createChooser(shareIntent,
                        getActivity().getResources().getString(R.string.groupin_post_share_dialog_title)));

        // Mark as shared immediately
        recommendationFacade.recommendPost(post.getPostId());
    }

    /**
     * The recommendPost result only needs its sticky copy removed; nothing is shown to the user.
     */
    public void onEvent(RecommendPostEvent recommendPostEvent) {
        eventBus.removeStickyEvent(recommendPostEvent);
    }


    /**
     * Same error handling as the other handlers. On success the input is cleared and the adapter
     * emptied before listNewest, so the next CommentListEvent rebuilds the list with the new
     * comment in it.
     */
    public void onEvent(CommentAddEvent commentAddEvent) {
        eventBus.removeStickyEvent(commentAddEvent);

        if (commentAddEvent.getErrorKind() != null) {
            if (commentAddEvent.getResponseStatus() == ResponseCode.UNAUTHORIZED) {
                alertDialogHelper.showWarningDialog(R.string.groupin_processing_error_title,
                        R.string.groupin_authentication_error, R.string.dialog_ok,
                        new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                //after user clicks ok we will call login activity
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
                alertDialogHelper.showErrorDialog(R.string.groupin_processing_error_title,
                        getString(R.string.groupin_processing_error_combined, commentAddEvent.getErrorDetailMessage()),
                        R.string.dialog_ok, null);
            }
        } else {
            if (commentAddEvent.commentInfo.getApiResponseStatus().equals("SUCCESS")) {
                Ln.i("onEvent(EventDeleteEvent)");
                etCommentAdd.setText("");
                // Get newest comments from the server (including this new one)
                adapter.clear();
                commentFacade.listNewest(post.getPostId());
            } else {
                alertDialogHelper.showFailedProcessing(R.string.groupin_menu_post_details_delete_post,
                        R.string.groupin_processing_error, R.string.dialog_ok);
            }
        }
    }

    /**
     * The spinner is stopped before the result is checked, so it stops after errors too.
     */
    public void onEvent(CommentListEvent commentListEvent) {
        eventBus.removeStickyEvent(commentListEvent);
        swipyRefreshLayout.setRefreshing(false);

        if (commentListEvent.getErrorKind() != null) {
            if (commentListEvent.getResponseStatus() == ResponseCode.UNAUTHORIZED) {
                alertDialogHelper.showWarningDialog(R.string.groupin_processing_error_title,
                        R.string.groupin_authentication_error, R.string.dialog_ok,
                        new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                //after user clicks ok we will call login activity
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
                alertDialogHelper.showErrorDialog(R.string.groupin_processing_error_title,
                        getString(R.string.groupin_processing_error_combined, commentListEvent.getErrorDetailMessage()),
                        R.string.dialog_ok, null);
            }
        } else {
            if (commentListEvent.commentList.getApiResponseStatus().equals("SUCCESS")) {
                // A null list leaves the rows already shown unchanged; a non-null one is passed to
                // adapter.merge, which takes both newest and older pages.
                if (commentListEvent.commentList.getCommentList() != null) {
                    Ln.i("onEvent(EventListEvent) output has %d events", commentListEvent.commentList.getCommentList().size());
                    adapter.merge(commentListEvent.commentList.getCommentList());
                } else {
                    Ln.i("onEvent(EventListEvent) returned eventList is null. Remaining with the actual events");
                }
            } else {
                alertDialogHelper.showFailedProcessing(R.string.groupin_event_details_attendance_loading_error_title,
                        R.string.groupin_processing_error, R.string.dialog_ok);
            }
        }
    }

    /**
     * On success the user sees a success dialog. Tapping OK sets RESULT_OK on the activity and
     * finishes it, so the caller learns the post is gone.
     */
    public void onEvent(PostDeleteEvent postDeleteEvent) {
        eventBus.removeStickyEvent(postDeleteEvent);

        if (postDeleteEvent.getErrorKind() != null) {
            if (postDeleteEvent.getResponseStatus() == ResponseCode.UNAUTHORIZED) {
                alertDialogHelper.showWarningDialog(R.string.groupin_processing_error_title,
                        R.string.groupin_authentication_error, R.string.dialog_ok,
                        new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                //after user clicks ok we will call login activity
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
                alertDialogHelper.showErrorDialog(R.string.groupin_processing_error_title,
                        getString(R.string.groupin_processing_error_combined, postDeleteEvent.getErrorDetailMessage()),
                        R.string.dialog_ok, null);
            }
        } else {
            if (postDeleteEvent.apiResponse.getApiResponseStatus().equals("SUCCESS")) {
                Ln.i("onEvent(EventDeleteEvent)");
                alertDialogHelper.changeToSuccessfulProcessing(R.string.groupin_menu_post_details_delete_post,
                        R.string.groupin_post_delete_success_message, R.string.dialog_ok,
                        new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                sweetAlertDialog.hide();
                                getActivity().setResult(Activity.RESULT_OK);
                                getActivity().finish();
                            }
                        });
            } else {
                alertDialogHelper.showFailedProcessing(R.string.groupin_menu_post_details_delete_post,
                        R.string.groupin_processing_error, R.string.dialog_ok);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        Ln.d("registering to eventBus");
        // Registering as sticky delivers events posted while the fragment was paused or being
        // rebuilt, so results of earlier requests still reach the handlers.
        eventBus.registerSticky(this);
    }

    @Override
    public void onPause() {
        Ln.d("unregistering from eventBus");
        // Unregistering before super.onPause stops any handler from touching the UI while the
        // fragment is paused.
        eventBus.unregister(this);
        super.onPause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Forwarding the result lets the Facebook share dialog report success, cancel or error to
        // the callback registered with callbackManager.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
