/*
 * Shows the posts of one premium group in a swipe-refreshable list and, for admins, offers adding
 * posts, editing the group and deleting it. Server calls go through the group facade and return
 * nothing here. Their results come back as sticky bus events, which the two onEvent handlers
 * consume while the fragment is between onResume and onPause. The group info from the host intent
 * and the cached user role are shared by every step: they drive the title, the server requests,
 * the analytics labels and which menu items appear. The add and edit screens report back through
 * onActivityResult, which reloads the list or replaces the group info.
 */
package sk.ixrenex.android.groupin.core.ui.premium;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.inject.Inject;
import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.IoniconsIcons;
import com.nhaarman.listviewanimations.appearance.simple.ScaleInAnimationAdapter;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import de.greenrobot.event.EventBus;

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
import sk.ixrenex.android.groupin.core.helper.ui.AlertDialogHelper;
import sk.ixrenex.android.groupin.core.ui.login.LoginActivity;
import sk.ixrenex.android.groupin.core.ui.post.PostsListAdapter;
import sk.ixrenex.android.groupin.integration.model.GroupInfo;
import sk.ixrenex.android.groupin.integration.model.Role;
import sk.ixrenex.android.groupin.integration.service.GroupFacade;
import sk.ixrenex.android.groupin.integration.service.ResponseCode;
import sk.ixrenex.android.groupin.integration.service.event.GroupDeleteEvent;
import sk.ixrenex.android.groupin.integration.service.event.PremiumPostListEvent;

/**
 * Fragment to show posts of premium group (list).
 *
 */
public class PremiumPostsListFragment extends RoboFragment {

    /**
     * Request codes passed to startActivityForResult, so that onActivityResult can tell which
     * screen returned; the two values must differ.
     */
    private static final int REQUEST_CODE_ADD_POST  = 5001;
    private static final int REQUEST_CODE_EDIT_GROUP = 5002;


    /**
     * Persistent cache holding the auth token, which is removed on an authorization failure, and
     * the checksum of the last post list.
     */
    @Inject
    @Persistent
    private Cache cache;
    /**
     * Private persistent cache read only for the user role, which decides whether the admin menu
     * is inflated.
     */
    @Inject
    @PrivatePersistent
    private Cache privatePersistentCache;


    @Inject
    private EventBus eventBus;

    @Inject
    private Tracker tracker;

    @Inject
    AlertDialogHelper alertDialogHelper;

    @Inject
    private GroupFacade groupFacade;

    @InjectView(R.id.lv_posts)
    private ListView lvPosts;

    @InjectView(R.id.swipy_posts)
    private SwipyRefreshLayout swipyRefreshLayout;

    /**
     * Created once in onViewCreated and kept, so a recreated view reuses the loaded posts instead
     * of fetching them again.
     */
    private PostsListAdapter adapter;
    /**
     * Scale-in wrapper around adapter; this, not adapter itself, is what the list view is bound
     * to.
     */
    private ScaleInAnimationAdapter animAdapter;

    /**
     * Group whose posts are shown; it must be non-null from onCreate on, as almost every method
     * reads its id or name.
     */
    private GroupInfo groupInfo;

    private Role userRole;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both fields are filled only when null, so values already held by this instance are kept.
        if (userRole == null) {
            userRole = privatePersistentCache.get(CacheId.ROLE, Role.class);
        }
        // The hosting activity must be started with a GroupInfo under this extra key, otherwise
        // the setTitle call below fails on null.
        if (groupInfo == null) {
            groupInfo = getActivity().getIntent().getParcelableExtra("INTENT_PARAM_GROUP_INFO");
        }
        // set the package name to the header of the fragment
        getActivity().setTitle(groupInfo.getGroupName());

        // identify the current screen to Google Analytics
        tracker.setScreenName("LessonList");
        // The event label joins the group id with the name cut to 20 characters; "Advanced Guitar
        // Lessons" with id 42 becomes "42: 'Advanced Guitar L...'".
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
        // send event to Google Analytics
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("Course")
                .setAction("View")
                .setLabel(String.format("%d: '%s'",
                        groupInfo.getGroupId(),
                        StringUtils.abbreviate(groupInfo.getGroupName(), 20)))
                .build()
        );
    }


    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // The layout carries its own toolbar, which replaces the activity's action bar; the cast
        // requires the host to be a RoboAppCompatActivity.
        final View premiumGroupView = inflater.inflate(R.layout.fragment_premium_posts_list, container, false);

        // use the toolbar of the layout instead of the original header
        Toolbar toolbarPremiumGroup = (Toolbar) premiumGroupView.findViewById(R.id.toolbar);

        ((RoboAppCompatActivity) getActivity()).setSupportActionBar(toolbarPremiumGroup);
        ((RoboAppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        return premiumGroupView;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without this the fragment's onCreateOptionsMenu is never called and admins get no menu.
        setHasOptionsMenu(true);

        // Registers the refresh listener before any load starts, so both swipe directions work
        // from the first gesture.
        initLayout();

        // Set up the list
        if (adapter == null) {
            adapter = new PostsListAdapter(getActivity(), this);
        }
        lvPosts.setEmptyView(view.findViewById(R.id.lv_empty_view));
        if (animAdapter == null) {
            animAdapter = new ScaleInAnimationAdapter(adapter);
            // The animation adapter needs the list view it animates before it is set as that
            // view's adapter.
            animAdapter.setAbsListView(lvPosts);
        }
        lvPosts.setAdapter(animAdapter);
        // check if we need to get posts from the Groupin service
        if (adapter.isEmpty()) {
            // An empty adapter means nothing was loaded yet, so the spinner is shown and the
            // newest posts are requested; the spinner is turned off again only in
            // onEvent(PremiumPostListEvent).
            swipyRefreshLayout.setRefreshing(true);
            getNewestPostsFromServer();
        }

        // Fabric logging of event "View"
        Answers.getInstance().logContentView(new ContentViewEvent()
                .putContentName("Premium package posts list")
                .putContentType("Premium packages")
                .putContentId("PREMIUM_PACKAGE_DETAILS")
                .putCustomAttribute("Package ID", String.valueOf(groupInfo.getGroupId())));
    }


    @Override
    public void onResume() {
        super.onResume();
        Ln.d("registering to eventBus");

        // Sticky registration delivers the latest stored event of each handled type at once, so a
        // result that arrived while the fragment was paused is still handled on return.
        eventBus.registerSticky(this);
    }


    @Override
    public void onPause() {
        Ln.d("unregistering from eventBus");
        // Unregistering here keeps dialogs and activity changes from being triggered while the
        // fragment is not in the foreground.
        eventBus.unregister(this);

        super.onPause();
    }


    /**
     * Pulling from the top reloads the newest posts and pulling from the bottom pages in older
     * ones; any other direction only logs.
     */
    private void initLayout() {
        this.swipyRefreshLayout.setOnRefreshListener(
                new SwipyRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh(SwipyRefreshLayoutDirection direction) {
                        switch (direction) {
                            case TOP:
                                getNewestPostsFromServer();
                                break;
                            case BOTTOM:
                                getOlderPostsFromServer();
                                break;
                            default:
                                Ln.i("onRefresh() unhandled direction: " + direction + ". No action will be taken.");
                        }
                    }
                }
        );
    }


    private void getNewestPostsFromServer() {
        // Fire-and-forget: the list arrives later as a PremiumPostListEvent and is merged into the
        // adapter there.
        groupFacade.listNewestPosts(groupInfo.getGroupId());
    }


    private void getOlderPostsFromServer() {
        // The adapter's current post count is passed along, for example 20 when twenty posts are
        // shown, so the request depends on how many are already loaded.
        groupFacade.listOlderPosts(groupInfo.getGroupId(), adapter.getCount());
    }


    /**
     * Handles the result of both newest and older post requests.
     */
    public void onEvent(final PremiumPostListEvent event) {
        // Removing the sticky event keeps it from being delivered again on the next onResume and
        // showing the same dialog or merge twice.
        eventBus.removeStickyEvent(event);

        if (event.getErrorKind() != null) {
            swipyRefreshLayout.setRefreshing(false);
            // An unauthorized response means the stored login is no longer accepted. The dialog's
            // OK drops the auth token, opens the login screen and finishes the host activity. Any
            // other error only shows its detail message, and the dialog has no listener.
            if (event.getResponseStatus() == ResponseCode.UNAUTHORIZED) {
                alertDialogHelper.showWarningDialog(
                        R.string.groupin_processing_error_title,
                        R.string.groupin_authentication_error,
                        R.string.dialog_ok,
                        new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                // remove the auth token record from the cache
                                cache.remove(CacheId.AUTH_TOKEN);

                                // declare the intent to open login activity
                                Intent authErrorIntent = new Intent(getActivity(), LoginActivity.class);
                                Ln.d("Calling startActivity to start LoginActivity");
                                startActivity(authErrorIntent);
                                // close the parent activity
                                Ln.d("Calling finish() for the parent activity");
                                getActivity().finish();

                                // close error dialog
                                sweetAlertDialog.hide();
                            }
                        }
                );
            } else {
                alertDialogHelper.showErrorDialog(
                        R.string.groupin_processing_error_title,
                        getString(R.string.groupin_processing_error_combined, event.getErrorDetailMessage()),
                        R.string.dialog_ok,  // general OK
                        null
                );
            }
        } else {
            // The spinner is stopped on every branch, so a failed or empty response does not leave
            // it running.
            swipyRefreshLayout.setRefreshing(false);
            if (event.postList.getApiResponseStatus().equals("SUCCESS")) {
                // The checksum is stored only for a successful response, before the posts are
                // merged.
                cache.put(CacheId.LAST_PREMIUM_POST_LIST_CHECKSUM, event.postList.getChecksum());
                if (event.postList.getPostList() != null) {
                    // A null list keeps the posts already shown; a non-null one is merged rather
                    // than replacing them, so pages from both directions add up in one adapter.
                    Ln.i("onEvent(PostListEvent) output has %d posts", event.postList.getPostList().size());
                    // merge incoming posts into the adapter
                    adapter.merge(event.postList.getPostList());
                } else {
                    Ln.i("onEvent(PostListEvent) returned postList is null. Remaining with the actual posts");
                }
            } else {
                // A response without a SUCCESS status but no error kind gets a generic failure
                // dialog without any detail message.
                alertDialogHelper.showFailedProcessing(
                        R.string.groupin_premium_dialog_load_posts_failed_title,
                        R.string.groupin_processing_error,  // general Processing error
                        R.string.dialog_ok  // general OK
                );
            }
        }
    }


    /**
     * Handles the outcome of the delete confirmed from the options menu. The error branches match
     * the post list handler, but there is no spinner to stop.
     */
    public void onEvent(final GroupDeleteEvent event) {
        // Consumed at once, for the same reason as in the post list handler.
        eventBus.removeStickyEvent(event);

        if (event.getErrorKind() != null) {
            if (event.getResponseStatus() == ResponseCode.UNAUTHORIZED) {
                alertDialogHelper.showWarningDialog(
                        R.string.groupin_processing_error_title,
                        R.string.groupin_authentication_error,
                        R.string.dialog_ok,
                        new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                // remove the auth token record from the cache
                                cache.remove(CacheId.AUTH_TOKEN);

                                // declare the intent to open login activity
                                Intent authErrorIntent = new Intent(getActivity(), LoginActivity.class);
                                Ln.d("Calling startActivity to start LoginActivity");
                                startActivity(authErrorIntent);
                                // close the parent activity
                                Ln.d("Calling finish() for the parent activity");
                                getActivity().finish();

                                // close error dialog
                                sweetAlertDialog.hide();
                            }
                        }
                );
            } else {
                alertDialogHelper.showErrorDialog(
                        R.string.groupin_processing_error_title,
                        getString(R.string.groupin_processing_error_combined, event.getErrorDetailMessage()),
                        R.string.dialog_ok,  // general OK
                        null
                );
            }
        } else {
            // On success the OK button sets RESULT_OK and finishes the host activity, so an
            // activity that started it for a result learns the group is gone. On failure only a
            // message is shown and the screen stays open.
            if (event.apiResponse.getApiResponseStatus().equals("SUCCESS")) {
                alertDialogHelper.changeToSuccessfulProcessing(
                        R.string.groupin_premium_delete_confirm_title,
                        R.string.groupin_premium_delete_successful_confirm_message,
                        R.string.dialog_ok,  // general OK
                        new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                // hide dialog
                                sweetAlertDialog.hide();
                                // close activity
                                getActivity().setResult(Activity.RESULT_OK);
                                getActivity().finish();
                            }
                        }
                );
            } else {
                alertDialogHelper.changeToFailedProcessing(
                        R.string.groupin_premium_delete_confirm_title,
                        R.string.groupin_processing_error,  // general Processing error
                        R.string.dialog_ok  // general OK
                );
            }

        }
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The add, edit and delete actions exist only for an ADMIN role; any other role, including
        // a null one from the cache, gets no extra menu items.
        if (userRole == Role.ADMIN) {
            Ln.d("onCreateOptionsMenu() user is ADMIN");

            inflater.inflate(R.menu.menu_premium_post_list, menu);

            // Each item is checked for null before its icon is set, so a menu resource lacking one
            // of the items does not fail. The icons are drawn from the Ionicons font in the nav
            // bar accent colour at action bar size.
            MenuItem mniAddPost = menu.findItem(R.id.menuItemAddPremiumPost);
            if (mniAddPost != null) {
                mniAddPost.setIcon(new IconDrawable(getContext(), IoniconsIcons.ion_android_add_circle)
                        .colorRes(R.color.appNavBar_accentColor).actionBarSize());
            }

            MenuItem mniDeleteGroup = menu.findItem(R.id.menuItemDeletePremiumGroup);
            if (mniDeleteGroup != null) {
                mniDeleteGroup.setIcon(new IconDrawable(getContext(), IoniconsIcons.ion_android_delete)
                        .colorRes(R.color.appNavBar_accentColor).actionBarSize());
            }

            MenuItem mniEditGroup = menu.findItem(R.id.menuItemEditPremiumGroup);
            if (mniEditGroup != null) {
                mniEditGroup.setIcon(new IconDrawable(getContext(), IoniconsIcons.ion_edit)
                        .colorRes(R.color.appNavBar_accentColor).actionBarSize());
            }
        } else {
            Ln.d("onCreateOptionsMenu() user is not ADMIN - the role is %s", userRole);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        switch (item.getItemId()) {
            case R.id.menuItemAddPremiumPost:
                // The group is passed to the add screen, which reports back under
                // REQUEST_CODE_ADD_POST.
                Intent addPremiumPostIntent = new Intent(getActivity(), PremiumPostAddActivity.class);
                addPremiumPostIntent.putExtra("INTENT_PARAM_GROUP_INFO", groupInfo);
                startActivityForResult(addPremiumPostIntent, REQUEST_CODE_ADD_POST);
                result = true;
                break;

            case R.id.menuItemDeletePremiumGroup:
                // Nothing is deleted until the user confirms. The result then arrives as a
                // GroupDeleteEvent.
                alertDialogHelper.showConfirmDialog(
                        R.string.groupin_premium_delete_confirm_title,
                        R.string.groupin_premium_delete_confirm_dialog_question,
                        R.string.dialog_ok,
                        new AlertDialogHelper.AlertDialogListener() {
                            @Override
                            public void onConfirmClicked() {
                                Ln.d("Deleting event");
                                groupFacade.deleteGroup(groupInfo.getGroupId());
                            }
                        }
                );
                result = true;
                break;

            case R.id.menuItemEditPremiumGroup:
                // The edit screen is expected to send back the updated GroupInfo under the same
                // extra key.
                Intent i = new Intent(getActivity(), PremiumEditActivity.class);
                i.putExtra("INTENT_PARAM_GROUP_INFO", groupInfo);
                startActivityForResult(i, REQUEST_CODE_EDIT_GROUP);
                result = true;
                break;

            default:
                // Unhandled items, such as the home/up button, are left to the default handling.
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed returns change nothing.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // After a new post the list is cleared and reloaded from the newest, instead of
                // merged, so the new post appears at its proper place.
                case REQUEST_CODE_ADD_POST:
                    // show the refresh indicator
                    swipyRefreshLayout.setRefreshing(true);
                    // invalidate actual posts
                    adapter.clear();
                    // get newest posts
                    getNewestPostsFromServer();
                    break;

                // Only the stored group info and the title are updated; the loaded posts stay as
                // they are. The returned data must contain the extra, as the name is read from it
                // right away.
                case REQUEST_CODE_EDIT_GROUP:
                    // change the group info based on data
                    groupInfo = data.getParcelableExtra("INTENT_PARAM_GROUP_INFO");
                    // set record in the header of the fragment
                    getActivity().setTitle(groupInfo.getGroupName());
                    break;
            }
        }
    }

}
