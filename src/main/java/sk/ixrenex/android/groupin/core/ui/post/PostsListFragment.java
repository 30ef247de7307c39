/*
 * Shows a pull-to-refresh list of posts fetched through PostFacade, whose answers come back later
 * as sticky EventBus events handled by the two onEvent methods. A swipe at the top asks for the
 * newest posts, and a swipe at the bottom asks for older ones using the count already shown; each
 * successful list is merged into the adapter. A post id passed in the host activity's intent is
 * fetched and then opened in PostDetailsActivity. The cached role decides whether the add-post
 * menu appears, and returning from adding or viewing a post reloads the newest posts.
 */
package sk.ixrenex.android.groupin.core.ui.post;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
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

import roboguice.fragment.RoboFragment;
import roboguice.inject.InjectView;
import roboguice.util.Ln;

import sk.ixrenex.android.groupin.R;
import sk.ixrenex.android.groupin.core.cache.CacheId;
import sk.ixrenex.android.groupin.core.helper.ui.AlertDialogHelper;
import sk.ixrenex.android.groupin.core.ui.login.LoginActivity;
import sk.ixrenex.android.groupin.integration.model.Role;
import sk.ixrenex.android.groupin.integration.service.PostFacade;
import sk.ixrenex.android.groupin.integration.service.ResponseCode;
import sk.ixrenex.android.groupin.integration.service.event.PostGetEvent;
import sk.ixrenex.android.groupin.integration.service.event.PostListEvent;

/**
 * Fragment for posts listing
 */
public class PostsListFragment extends RoboFragment {

    /**
     * Used for both the add-post and the post-details launches, so onActivityResult reloads the
     * newest posts after either one returns.
     */
    private static final int REQUEST_CODE_ADD_POST = 5001;

    @InjectView(R.id.lv_posts)
    private ListView lvPosts;

    @InjectView(R.id.swipy_posts)
    private SwipyRefreshLayout swipyRefreshLayout;

    @Inject
    private PostFacade postFacade;

    @Inject
    private EventBus eventBus;

    @Inject
    @Persistent
    private Cache cache;

    @Inject
    @PrivatePersistent
    private Cache privatePersistentCache;

    @Inject
    private AlertDialogHelper alertDialogHelper;

    private PostsListAdapter adapter;

    private ScaleInAnimationAdapter animAdapter;

    /**
     * Read from the private persistent cache; a null role hides the admin menu like any non-admin
     * role.
     */
    private Role userRole;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read only while not yet set, so a role already held by this instance is kept.
        if (userRole == null) {
            userRole = privatePersistentCache.get(CacheId.ROLE, Role.class);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_posts_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without this, onCreateOptionsMenu is never called and the add-post item cannot appear.
        setHasOptionsMenu(true);
        initLayout();
        // Setup adapter
        if (adapter == null) {
            // The adapter is created once per fragment instance, so posts already loaded survive
            // when the view is destroyed and rebuilt.
            adapter = new PostsListAdapter(getActivity(), this);
        }
        lvPosts.setEmptyView(view.findViewById(R.id.lv_empty_view));
        // The animation wrapper is also built only once and reused on later view creations.
        if (animAdapter == null) {
            animAdapter = new ScaleInAnimationAdapter(adapter);
            animAdapter.setAbsListView(lvPosts);
        }
        lvPosts.setAdapter(animAdapter);

        // First execution loading data
        if (adapter.isEmpty()) {
            // The first load does not come from a swipe, so the spinner is started by hand;
            // onEvent(PostListEvent) stops it when the answer arrives.
            swipyRefreshLayout.setRefreshing(true);
            getNewestPostsFromServer();
        }

        // -1 is the default meaning no post was requested; any other id is fetched, and
        // onEvent(PostGetEvent) removes the extra once the post opens so it is not opened again.
        int postId = getActivity().getIntent().getIntExtra("sk.ixrenex.android.groupin.postId", -1);
        if (postId != -1) {
            openPost(postId);
        }

        Answers.getInstance().logContentView(new ContentViewEvent()
                .putContentName("Posts list")
                .putContentType("Posts")
                .putContentId("POSTS_LIST"));
    }

    @Override
    public void onResume() {
        super.onResume();
        Ln.d("registering to eventBus");
        // Sticky registration delivers the last PostListEvent or PostGetEvent posted while this
        // fragment was paused, so answers that arrived while another screen was on top are still
        // handled.
        eventBus.registerSticky(this);
    }

    @Override
    public void onPause() {
        Ln.d("unregistering from eventBus");
        // Events are received only between onResume and onPause, so view and dialog work never
        // runs on a paused fragment.
        eventBus.unregister(this);
        super.onPause();
    }

    private void initLayout() {
        swipyRefreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection swipyRefreshLayoutDirection) {
                // TOP reloads the newest posts and BOTTOM loads older ones; the spinner stays on
                // until the answering event turns it off.
                switch (swipyRefreshLayoutDirection) {
                    case TOP:
                        getNewestPostsFromServer();
                        break;
                    case BOTTOM:
                        getOlderPostsFromServer();
                        break;
                    default:
                        Ln.i("onRefresh() unhandled direction: " + swipyRefreshLayoutDirection + ". No action will be taken.");
                }
            }
        });
    }

    private void getNewestPostsFromServer() {
        postFacade.listNewest();
    }

    private void getOlderPostsFromServer() {
        // Passes the number of posts already in the adapter, e.g. 20 when 20 posts are shown.
        postFacade.listOlder(adapter.getCount());
    }

    private void openPost(int postId) {
        // The answer arrives as a PostGetEvent.
        postFacade.getPost(postId);
    }

    public void onEvent(PostListEvent postListEvent) {
        // Removing the sticky copy stops the same list from being delivered again on the next
        // registerSticky, which would merge it or show its dialog a second time.
        eventBus.removeStickyEvent(postListEvent);
        // Any error stops the spinner and returns before the list is touched, so the posts already
        // shown stay.
        if (postListEvent.getErrorKind() != null) {
            swipyRefreshLayout.setRefreshing(false);
            // An unauthorized answer shows a warning whose OK button removes the cached auth
            // token, starts LoginActivity and finishes the host activity.
            if (postListEvent.getResponseStatus() == ResponseCode.UNAUTHORIZED) {
                alertDialogHelper.showWarningDialog(R.string.groupin_processing_error_title,
                        R.string.groupin_authentication_error,
                        R.string.dialog_ok,
                        new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                cache.remove(CacheId.AUTH_TOKEN);
                                Intent loginActivityIntent = new Intent(getActivity(), LoginActivity.class);
                                Ln.d("Calling startActivity to start LoginActivity");
                                startActivity(loginActivityIntent);
                                Ln.d("Calling finish() for the parent activity");
                                getActivity().finish();
                                sweetAlertDialog.hide();
                            }
                        }
                );
            } else {
                alertDialogHelper.showErrorDialog(R.string.groupin_processing_error_title,
                        getString(R.string.groupin_processing_error_combined,
                                postListEvent.getErrorDetailMessage()),
                        R.string.dialog_ok, null);
            }
            return;
        }
        // From here the event carries no error.
        swipyRefreshLayout.setRefreshing(false);
        if (postListEvent.getErrorKind() != null) {
            alertDialogHelper.showErrorDialog(R.string.groupin_processing_error_title,
                    getString(R.string.groupin_processing_error_combined,
                            postListEvent.getErrorDetailMessage()),
                    R.string.dialog_ok, null);
        } else {
            // Only the status string "SUCCESS" counts; any other status shows the generic failure
            // dialog and leaves the list as it is.
            if (postListEvent.postList.getApiResponseStatus().equals("SUCCESS")) {
                // The checksum is stored even when the returned list is null.
                cache.put(CacheId.LAST_POST_LIST_CHECKSUM, postListEvent.postList.getChecksum());
                // A null list keeps the current posts; a non-null one is merged into the adapter,
                // which the animation wrapper then displays.
                if (postListEvent.postList.getPostList() != null) {
                    Ln.i("onEvent(PostListEvent) output has %d posts", postListEvent.postList.getPostList().size());
                    adapter.merge(postListEvent.postList.getPostList());
                } else {
                    Ln.i("onEvent(PostListEvent) returned postList is null. Remaining with the actual posts");
                }
            } else {
                alertDialogHelper.showFailedProcessing(
                        R.string.groupin_processing_error_title,
                        R.string.groupin_processing_error,
                        R.string.dialog_ok);
            }
        }
    }

    public void onEvent(PostGetEvent event) {
        // Removed so a later resume does not open the same post again.
        eventBus.removeStickyEvent(event);
        // On error the post id extra stays in the intent, so the next onViewCreated asks for the
        // post again.
        if (event.getErrorKind() != null) {
            Ln.e("Could not fetch post");
        } else {
            // Clears the request so rebuilding the view does not fetch and reopen this post.
            getActivity().getIntent().removeExtra("sk.ixrenex.android.groupin.postId");
            Intent intent = new Intent(getActivity(), PostDetailsActivity.class);
            intent.putExtra("intent_param_post_info", event.postInfo);
            // Uses the add-post request code, so coming back from the details screen also reloads
            // the newest posts.
            startActivityForResult(intent, REQUEST_CODE_ADD_POST);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // Only ADMIN gets the add-post menu; every other role, or none, adds no items here.
        if (userRole == Role.ADMIN) {
            Ln.d("onCreateOptionsMenu() user is ADMIN");
            inflater.inflate(R.menu.menu_post_list, menu);

            MenuItem mniAddPost = menu.findItem(R.id.menuItemAddPost);
            if (mniAddPost != null) {
                // The icon comes from an icon font, tinted with the nav bar accent color and sized
                // for the action bar.
                mniAddPost.setIcon(
                        new IconDrawable(getContext(), IoniconsIcons.ion_android_add_circle)
                                .colorRes(R.color.appNavBar_accentColor)
                                .actionBarSize());
            }
        } else {
            Ln.d("onCreateOptionsMenu() user is not ADMIN - the role is %s", userRole);
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.menuItemAddPost:
                // Started for a result so that onActivityResult can reload the list when the add
                // screen closes.
                Intent intent = new Intent(getActivity(), PostAddActivity.class);
                startActivityForResult(intent, REQUEST_CODE_ADD_POST);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For REQUEST_CODE_ADD_POST the list reloads whatever the result code; any other request
        // code reloads only on RESULT_OK.
        if (requestCode == REQUEST_CODE_ADD_POST) {
            getNewestPostsFromServer();
        } else {
            if (resultCode == Activity.RESULT_OK) {
                getNewestPostsFromServer();
            }
        }
    }
}
