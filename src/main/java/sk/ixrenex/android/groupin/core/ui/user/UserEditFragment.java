/*
 * Lets the signed-in user edit the "about" text of their own profile and submit it. onCreate takes
 * the user from the persistent cache, onViewCreated fills the text field from it, and the confirm
 * menu item asks for confirmation before UserFacade sends a change request. That request carries
 * the edited text along with the cached nickname and age. The reply comes back as a sticky
 * UserChangeProfileEvent on the EventBus, which this fragment receives only between onResume and
 * onPause. On success it caches the returned user and finishes the activity with RESULT_OK; on an
 * UNAUTHORIZED failure it drops the auth token and opens the login screen.
 */
package sk.ixrenex.android.groupin.core.ui.user;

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
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.inject.Inject;
import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.IoniconsIcons;

import de.greenrobot.event.EventBus;

import nautilus.framework.mobile.android.core.cache.Cache;
import nautilus.framework.mobile.android.core.cache.persistent.Persistent;

import roboguice.activity.RoboAppCompatActivity;
import roboguice.fragment.RoboFragment;
import roboguice.inject.InjectView;
import roboguice.util.Ln;

import sk.ixrenex.android.groupin.R;
import sk.ixrenex.android.groupin.core.cache.CacheId;
import sk.ixrenex.android.groupin.core.helper.ui.AlertDialogHelper;
import sk.ixrenex.android.groupin.core.ui.login.LoginActivity;
import sk.ixrenex.android.groupin.integration.model.ChangeUserProfileInput;
import sk.ixrenex.android.groupin.integration.model.UserEntity;
import sk.ixrenex.android.groupin.integration.service.ResponseCode;
import sk.ixrenex.android.groupin.integration.service.UserFacade;
import sk.ixrenex.android.groupin.integration.service.event.UserChangeProfileEvent;

public class UserEditFragment extends RoboFragment{

    @InjectView(R.id.et_user_edit_about)
    TextView etUserAbout;

    /**
     * Holds the user being edited. initLayout, the analytics call and the confirm handler all
     * dereference it and its profile, so the cache must hold a user with a profile before this
     * fragment is created.
     */
    UserEntity currentUser;

    @Inject
    private UserFacade userFacade;

    @Inject
    private EventBus eventBus;

    @Inject
    @Persistent
    private Cache cache;

    @Inject
    private AlertDialogHelper alertDialogHelper;

    @Inject
    private Tracker tracker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the cache only when no user is held yet, so a user already set on this instance is
        // kept.
        if (currentUser == null)
            currentUser = cache.get(CacheId.USER, UserEntity.class);

        // Without this the fragment's onCreateOptionsMenu and onOptionsItemSelected are never
        // called, and the confirm item would not appear.
        setHasOptionsMenu(true);

        tracker.setScreenName("UserEdit");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view= inflater.inflate(R.layout.fragment_user_edit, container, false);
        // The toolbar is found inside this fragment's own layout, so it can only be installed
        // after inflation.
        initToolbar(view);
        return view;
    }

    /**
     * The host activity must be a RoboAppCompatActivity, or the casts throw ClassCastException.
     */
    private void initToolbar(final View view) {
        ((RoboAppCompatActivity) getActivity()).setSupportActionBar((Toolbar)view.findViewById(R.id.toolbar));
        ((RoboAppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initLayout();

        // Reads currentUser's id, so this also requires that a user was found in onCreate.
        Answers.getInstance().logContentView(new ContentViewEvent()
                .putContentName("User edit")
                .putContentType("Users")
                .putContentId("USER_EDIT")
                .putCustomAttribute("User ID", String.valueOf(currentUser.getId())));
    }

    private void initLayout() {
        // With no stored text, the field keeps whatever the layout defines.
        if (currentUser.getUserProfile().getAbout() != null)
            etUserAbout.setText(currentUser.getUserProfile().getAbout());
    }

    @Override
    public void onResume() {
        super.onResume();
        Ln.d("registering to eventBus");
        // A sticky registration also delivers the last UserChangeProfileEvent that was posted
        // while the fragment was paused, so a reply arriving in the background is not lost.
        eventBus.registerSticky(this);
    }

    @Override
    public void onPause() {
        Ln.d("unregistering from eventBus");
        // Unregistering here means no dialog is opened for a fragment that is no longer in the
        // foreground.
        eventBus.unregister(this);
        super.onPause();
    }

    /**
     * EventBus finds this handler by its name and parameter type. It turns the profile-change
     * reply into a dialog and, where needed, navigation.
     */
    public void onEvent(UserChangeProfileEvent userChangeProfileEvent){
        // The sticky event is removed first so the same reply is not delivered again the next time
        // onResume registers.
        eventBus.removeStickyEvent(userChangeProfileEvent);
        // A non-null error kind means the call itself failed. An UNAUTHORIZED status is split off
        // because it needs a new login, not just an error message.
        if (userChangeProfileEvent.getErrorKind() != null) {                             // communication error occurred
            if(userChangeProfileEvent.getResponseStatus() == ResponseCode.UNAUTHORIZED) {
                alertDialogHelper.showWarningDialog(R.string.groupin_processing_error_title, R.string
                        .groupin_authentication_error, R.string.dialog_ok, new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        // The token is removed before LoginActivity starts, so the login screen
                        // begins without the rejected token. Finishing the parent keeps the back
                        // button from returning to this screen.
                        cache.remove(CacheId.AUTH_TOKEN);
                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                        Ln.d("Calling startActivity to start LoginActivity");
                        startActivity(intent);
                        Ln.d("Calling finish() for the parent activity");
                        getActivity().finish();
                        sweetAlertDialog.hide();
                    }
                });
            }
            else {
                alertDialogHelper.showErrorDialog(R.string.groupin_processing_error_title, getString(R.string
                        .groupin_processing_error_combined, userChangeProfileEvent.getErrorDetailMessage()), R.string
                        .dialog_ok, null);
            }
        } else {                                                                        // no communication error occurred
            // On this branch userProfileOutput is dereferenced without a check. Any status string
            // other than "SUCCESS" takes the failure dialog below.
            if (userChangeProfileEvent.userProfileOutput.getApiResponseStatus().equals("SUCCESS")) {
                currentUser = userChangeProfileEvent.userProfileOutput.getUser();
                // The cache is overwritten only when the reply carries a user; otherwise the
                // previously cached user stays in the cache.
                if (currentUser != null)
                    cache.put(CacheId.USER, currentUser);
                // The result is set before finish, so the activity that started this one receives
                // RESULT_OK.
                alertDialogHelper.changeToSuccessfulProcessing(R.string.groupin_user_details_edit_title, R.string
                        .groupin_user_details_edit_result_success, R.string.dialog_ok, new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.hide();
                        getActivity().setResult(Activity.RESULT_OK);
                        getActivity().finish();
                    }
                });
            } else {
                alertDialogHelper.changeToFailedProcessing(R.string.groupin_user_details_edit_title, R.string
                        .groupin_processing_error, R.string.dialog_ok);
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_user_edit, menu);

        // The lookup is null-checked so a menu resource without the confirm item still inflates;
        // the icon is drawn from the Ionicons font at action-bar size.
        final MenuItem mniConfirm = menu.findItem(R.id.menuItemUserEditConfirm);
        if (mniConfirm != null)
            mniConfirm.setIcon(new IconDrawable(getContext(), IoniconsIcons.ion_android_send)
                    .colorRes(R.color.appNavBar_accentColor)
                    .actionBarSize());

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menuItemUserEditConfirm:
                // Nothing is sent until the user confirms. The request is asynchronous, and its
                // outcome arrives later in onEvent.
                alertDialogHelper.showConfirmDialog(R.string.groupin_user_details_edit_title,
                        R.string.groupin_user_details_edit_confirm_question,
                        R.string.dialog_ok, new AlertDialogHelper.AlertDialogListener() {
                            @Override
                            public void onConfirmClicked() {
                                Ln.d("Saving user profile");
                                final ChangeUserProfileInput changeUserProfileInput = new
                                        ChangeUserProfileInput();
                                // Nickname and age are copied unchanged from the held user, so the
                                // request carries the full profile and only the about text
                                // differs.
                                changeUserProfileInput.setAbout(etUserAbout.getText().toString());
                                changeUserProfileInput.setNickname(currentUser.getUserProfile().getNickname());
                                changeUserProfileInput.setAge(currentUser.getUserProfile().getAge());
                                userFacade.changeProfile(changeUserProfileInput);
                            }
                        });
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
