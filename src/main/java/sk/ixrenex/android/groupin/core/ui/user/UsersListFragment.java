/*
 * Shows the network's users in a pull-to-refresh list. Pulling from the top asks UserFacade for
 * the newest users, and pulling from the bottom asks for older ones after those already loaded.
 * Replies arrive as sticky UserListEvents on the EventBus while the fragment is resumed, and they
 * are merged into the adapter. The adapter and its animation wrapper live on the fragment
 * instance, so a rebuilt view reuses the loaded rows, and only an empty adapter triggers a load on
 * view creation. Coming back from user details with OK or cancel clears the saved list checksum
 * and reloads the newest users.
 */
package sk.ixrenex.android.groupin.core.ui.user;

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
import sk.ixrenex.android.groupin.core.ui.main.AppMainActivity;
import sk.ixrenex.android.groupin.integration.model.NetworkUserInfo;
import sk.ixrenex.android.groupin.integration.model.Role;
import sk.ixrenex.android.groupin.integration.model.UserEntity;
import sk.ixrenex.android.groupin.integration.service.ResponseCode;
import sk.ixrenex.android.groupin.integration.service.UserFacade;
import sk.ixrenex.android.groupin.integration.service.event.UserListEvent;

public class UsersListFragment extends RoboFragment {

    @InjectView(R.id.lv_users)
    private ListView lvUsers;
    @InjectView(R.id.swipy_users)
    private SwipyRefreshLayout swipyRefreshLayout;

    /**
     * Created once and kept across view rebuilds; onViewCreated and the request methods use them.
     */
    UsersListAdapter adapter;
    ScaleInAnimationAdapter animAdapter;

    @Inject
    @Persistent
    private Cache cache;
    @Inject
    @PrivatePersistent
    private Cache privatePersistentCache;

    @Inject
    private EventBus eventBus;

    @Inject
    private UserFacade userFacade;

    @Inject
    private AlertDialogHelper alertDialogHelper;

    /**
     * Read once in onCreate and only used to build the user's own entry for the "my profile" item.
     */
    private Role userRole;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (userRole == null)
            userRole = privatePersistentCache.get(CacheId.ROLE, Role.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_users_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Needed so the "my profile" item in onCreateOptionsMenu is shown.
        setHasOptionsMenu(true);
        //initialise the pull-to-refresh listener
        initLayout();
        //create adapter if does not exist
        if(adapter == null) {
            adapter = new UsersListAdapter(getActivity(), this);
        }
        // The list shows this view whenever the adapter has no rows.
        lvUsers.setEmptyView(view.findViewById(R.id.lv_empty_view));

        //create an animation adapter if does not exist
        if(animAdapter == null) {
            // The scale-in wrapper is created once around the same adapter.
            animAdapter = new ScaleInAnimationAdapter(adapter);
        }
        //sets the animation adapter to the list view, a new one when the view was rebuilt
        animAdapter.setAbsListView(lvUsers);
        //sets the list adapter for the ListView
        lvUsers.setAdapter(animAdapter);

        // get newest users from server on first creation of view and set BusyIndicatorAnimation
        if(adapter.isEmpty()) {
            // The spinner is started by hand because a load started from code does not go through
            // onRefresh.
            swipyRefreshLayout.setRefreshing(true);
            getNewestUsersFromServer();
        }

        Answers.getInstance().logContentView(new ContentViewEvent()
                .putContentName("Users list")
                .putContentType("Users")
                .putContentId("USERS_LIST"));
    }

    private void getNewestUsersFromServer() {
        userFacade.listNewestUsers();
    }

    private void getOlderUsersFromServer() {
        // Passes how many users are already loaded; with 40 rows, for example, it calls
        // listOlderUsers(40).
        userFacade.listOlderUsers(adapter.getCount());
    }

    @Override
    public void onResume() {
        super.onResume();
        Ln.d("registering to eventBus");
        // A sticky registration also delivers a list reply that was posted while the fragment was
        // paused.
        eventBus.registerSticky(this);
    }

    @Override
    public void onPause() {
        Ln.d("unregistering from eventBus");
        eventBus.unregister(this);
        super.onPause();
    }

    private void initLayout(){
        swipyRefreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection swipyRefreshLayoutDirection) {

                // Only TOP and BOTTOM start a request; any other direction is only logged.
                switch (swipyRefreshLayoutDirection) {
                    case TOP:
                        getNewestUsersFromServer();
                        break;
                    case BOTTOM:
                        getOlderUsersFromServer();
                        break;
                    default:
                        Ln.i("onRefresh() unhandled direction: " + swipyRefreshLayoutDirection + ". No action will be" +
                                " taken.");
                }
            }
        });
    }

    public void onEvent(UserListEvent userListEvent) {
        // Removed first so a later registerSticky does not merge the same reply again.
        eventBus.removeStickyEvent(userListEvent);

        if (userListEvent.getErrorKind() != null) {                             // communication error occurred
            // The spinner is stopped before any dialog, so it does not keep running behind the
            // error.
            swipyRefreshLayout.setRefreshing(false);
            if(userListEvent.getResponseStatus() == ResponseCode.UNAUTHORIZED) {
                alertDialogHelper.showWarningDialog(R.string.groupin_processing_error_title, R.string
                        .groupin_authentication_error, R.string.dialog_ok, new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        // The token is dropped before LoginActivity starts, and finishing the
                        // parent keeps the back button from returning here.
                        cache.remove(CacheId.AUTH_TOKEN);
                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                        Ln.d("Calling startActivity to start LoginActivity");
                        startActivity(intent);
                        Ln.d("Calling finish() for the parent activity");
                        getActivity().finish();
                        sweetAlertDialog.dismiss();
                    }
                });
            }
            else {
                alertDialogHelper.showErrorDialog(R.string.groupin_processing_error_title, getString(R.string
                        .groupin_processing_error_combined, userListEvent.getErrorDetailMessage()), R.string
                        .dialog_ok, null);
            }
        } else {                                                                        // no communication error occurred
            // Any response ends the refresh spinner, whatever its API status.
            swipyRefreshLayout.setRefreshing(false);

            // On this branch userList is dereferenced without a check. Any status other than
            // "SUCCESS" changes neither the cache nor the list.
            if (userListEvent.userList.getApiResponseStatus().equals("SUCCESS")) {
                // This is the checksum that onActivityResult removes before it reloads.
                cache.put(CacheId.LAST_USER_LIST_CHECKSUM, userListEvent.userList.getChecksum());
                // A null list keeps the current rows, just as merging an empty list would.
                if (userListEvent.userList.getUserList() != null) {
                    Ln.i("onEvent(UserListEvent) output has %d users", userListEvent.userList.getUserList().size());
                    adapter.merge(userListEvent.userList.getUserList());
                } else {
                    Ln.i("onEvent(UserListEvent) returned userList is null. Remaining with the actual " +
                            "users");
                }
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_user_list, menu);

        // Null-checked so a menu resource without this item still inflates.
        final MenuItem mniMyProfile = menu.findItem(R.id.menuItemMyProfile);
        if (mniMyProfile != null)
            mniMyProfile.setIcon(new IconDrawable(getContext(), IoniconsIcons.ion_android_contact)
                    .colorRes(R.color.appNavBar_accentColor)
                    .actionBarSize());

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menuItemMyProfile:
                // The user's own entry is built from the cached user and the role read in
                // onCreate. It uses the rows' request code.
                UserEntity userEntity = cache.get(CacheId.USER, UserEntity.class);
                final Intent userDetailsIntent = new Intent(getActivity(), UserDetailsActivity.class);
                userDetailsIntent.putExtra("intent_param_user_details_user_info",
                        new NetworkUserInfo(userRole, userEntity));
                startActivityForResult(userDetailsIntent, AppMainActivity.ACTIVITY_REQUEST_CODE_USER_DETAILS);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // requestCode is not checked, so any child activity that returns OK or CANCELED triggers a
        // full reload. Pressing back in user details, for example, returns CANCELED and still
        // refreshes the list.
        if (resultCode == Activity.RESULT_OK || resultCode == Activity.RESULT_CANCELED) {
            // The checksum from the last successful list is removed before the newest users are
            // requested again.
            cache.remove(CacheId.LAST_USER_LIST_CHECKSUM);
            swipyRefreshLayout.setRefreshing(true);
            getNewestUsersFromServer();
        }
    }
}
