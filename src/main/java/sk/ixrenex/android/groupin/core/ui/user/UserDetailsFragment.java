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
import com.faradaj.blurbehind.BlurBehind;
import com.faradaj.blurbehind.OnBlurCompleteListener;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.inject.Inject;
import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.IoniconsIcons;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;
import de.hdodenhof.circleimageview.CircleImageView;

import java.math.BigDecimal;

import nautilus.framework.mobile.android.core.cache.Cache;
import nautilus.framework.mobile.android.core.cache.persistent.Persistent;
import nautilus.framework.mobile.android.core.cache.persistent.PrivatePersistent;

import roboguice.activity.RoboAppCompatActivity;
import roboguice.fragment.RoboFragment;
import roboguice.inject.InjectView;
import roboguice.util.Ln;

import sk.ixrenex.android.groupin.R;
import sk.ixrenex.android.groupin.core.cache.CacheId;
import sk.ixrenex.android.groupin.core.helper.ui.AlertDialogHelper;
import sk.ixrenex.android.groupin.core.ui.login.LoginActivity;
import sk.ixrenex.android.groupin.core.ui.point.PointsSelectionActivity;
import sk.ixrenex.android.groupin.integration.model.NetworkUserInfo;
import sk.ixrenex.android.groupin.integration.model.Role;
import sk.ixrenex.android.groupin.integration.model.UserAvatarEntity;
import sk.ixrenex.android.groupin.integration.model.UserEntity;
import sk.ixrenex.android.groupin.integration.model.UserUpdateInput;
import sk.ixrenex.android.groupin.integration.service.PointFacade;
import sk.ixrenex.android.groupin.integration.service.ResponseCode;
import sk.ixrenex.android.groupin.integration.service.UserFacade;
import sk.ixrenex.android.groupin.integration.service.event.PointBalanceEvent;
import sk.ixrenex.android.groupin.integration.service.event.UserUpdateEvent;

/**
 * User details fragment.
 */
public class UserDetailsFragment extends RoboFragment {

    /**
     * Used cache.
     */
    @Inject
    @Persistent
    private Cache cache;

    /**
     * Eventbus instance.
     */
    @Inject
    private EventBus eventBus;

    /**
     * User facade instance.
     */
    @Inject
    private UserFacade userFacade;

    /**
     * Alert dialog helper.
     */
    @Inject
    AlertDialogHelper alertDialogHelper;

    /**
     * Picasso instance.
     */
    @Inject
    Picasso picasso;

    /**
     * User avatar view.
     */
    @InjectView(R.id.iv_user_details_user_avatar)
    CircleImageView civUserAvatar;

    /**
     * User name view.
     */
    @InjectView(R.id.tv_user_details_user_name)
    TextView tvUserName;

    /**
     * User about view.
     */
    @InjectView(R.id.tv_user_details_user_about)
    TextView tvUserAbout;

    /**
     * Point section wrapper.
     */
    @InjectView(R.id.ll_points_section)
    View vPointsSection;

    /**
     * Points balance view.
     */
    @InjectView(R.id.tv_points_balance)
    TextView tvPointBalance;

    /**
     * Buy point button.
     */
    @InjectView(R.id.btn_buy_points)
    View vBuyPoints;

    /**
     * Point facade instance.
     */
    @Inject
    private PointFacade pointFacade;

    /**
     * Google analytics tracker.
     */
    @Inject
    private Tracker tracker;

    /**
     * User update input - role and deleted flag changes.
     */
    private UserUpdateInput userUpdateInput;

    /**
     * Holder of user info from intent.
     */
    private NetworkUserInfo networkUserInfo;

    /**
     * Private persistent cache holding the current user's role.
     */
    @Inject
    @PrivatePersistent
    private Cache privatePersistentCache;

    /**
     * User role for current user.
     */
    private Role userRole;

    /**
     * Current user info.
     */
    private NetworkUserInfo currentUser;

    /**
     * Current user point's balance.
     */
    private BigDecimal pointsBalance;

    /**
     * Reads the shown user from the intent, the current user from cache and sends analytics.
     *
     * @param savedInstanceState saved instance state
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The intent must carry this extra; every later step dereferences networkUserInfo without
        // a check.
        networkUserInfo = getActivity().getIntent().getParcelableExtra(UserDetailsActivity.INTENT_PARAM_USER_INFO);

        // The viewer's own role and user are read from cache once per fragment instance. userRole
        // is the viewer's role, not the role of the shown user.
        if (userRole == null) {
            userRole = privatePersistentCache.get(CacheId.ROLE, Role.class);
        }

        if (currentUser == null) {
            // isCurrentUser compares the shown user's ID against this cached user.
            currentUser = new NetworkUserInfo(userRole, cache.get(CacheId.USER, UserEntity.class));
        }

        // set options menu
        setHasOptionsMenu(true);

        tracker.setScreenName("UserDetails");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

        // The event label is "id: 'nickname'", with an empty nickname when it is null, e.g. "42:
        // ''".
        UserEntity user = networkUserInfo.getUser();
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("User")
                .setAction("View")
                .setLabel(String.format("%d: '%s'", user.getId(), user.getUserProfile().getNickname() == null ? "" : user.getUserProfile().getNickname()))
                .build());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The host must be a RoboAppCompatActivity. This layout's toolbar replaces its action bar,
        // and Up is handled by UserDetailsActivity.
        View view = inflater.inflate(R.layout.fragment_user_details, container, false);

        // setup toolbar
        ((RoboAppCompatActivity) getActivity()).setSupportActionBar((Toolbar) view.findViewById(R.id.toolbar));
        ((RoboAppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // answers
        Answers
                .getInstance()
                .logContentView(
                        new ContentViewEvent()
                                .putContentName("User details")
                                .putContentType("Users")
                                .putContentId("USER_DETAILS")
                                .putCustomAttribute("User ID", String.valueOf(networkUserInfo.getUser().getId()))
                );

        // For the viewer's own profile, layout waits for the balance response, whose handler calls
        // initLayout, because the points section needs pointsBalance. Other profiles are laid out
        // at once.
        if (isCurrentUser()) {
            alertDialogHelper.showLoadingIndicator();
            pointFacade.pointsBalance();
        } else {
            initLayout();
        }
    }

    /**
     * Processes received point's balance event (when current user is active user).
     *
     * @param pointBalanceEvent point's balance event
     */
    public void onEvent(PointBalanceEvent pointBalanceEvent) {

        // hide loading indicator
        alertDialogHelper.hideLoadingIndicator();

        // remove used event
        eventBus.removeStickyEvent(pointBalanceEvent);

        // check error
        if (pointBalanceEvent.getErrorKind() != null) {
            // network or server error
            if (pointBalanceEvent.getResponseStatus() == ResponseCode.UNAUTHORIZED) {
                // not authenticated - show warning, clear cached auth token and redirect to login
                alertDialogHelper.showWarningDialog(
                        R.string.groupin_processing_error_title,
                        R.string.groupin_authentication_error,
                        R.string.dialog_ok,
                        new SweetAlertDialog.OnSweetClickListener() {

                            // On 401 the cached auth token is dropped and the user is sent to
                            // login. This finishes the details screen.
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {

                                // clear cached auth token
                                cache.remove(CacheId.AUTH_TOKEN);

                                // start new activity
                                Intent intent = new Intent(getActivity(), LoginActivity.class);
                                Ln.d("Calling startActivity to start LoginActivity");
                                startActivity(intent);

                                Ln.d("Calling finish() for the parent activity");
                                getActivity().finish();

                                sweetAlertDialog.hide();
                            }
                        }
                );
            } else {
                // show error dialog
                alertDialogHelper.showErrorDialog(
                        R.string.groupin_processing_error_title,
                        R.string.groupin_processing_error_otp,
                        R.string.dialog_ok,
                        null
                );
            }
        } else {
            // keep points balance
            if (pointBalanceEvent.pointBalanceOutput.getApiResponseStatus().equals("SUCCESS")) {
                // The balance is stored only on a SUCCESS status. initLayout runs either way.
                pointsBalance = pointBalanceEvent.pointBalanceOutput.getPointsBalance();
            }

            // show user details
            initLayout();
        }
    }

    /**
     * Initialize layout when user info available and user profile is about to be shown.
     */
    private void initLayout() {

        // display user avatar
        displayAvatar();

        // display user details text
        setTextValues();

        // The balance is fetched only for the viewer's own profile, so only that profile gets the
        // points section, once a balance has come.
        if (isCurrentUser() && pointsBalance != null) {
            // display points balance if current user is about to be shown only
            handlePointsSection();
        }
    }

    /**
     * Initializes points balance section.
     */
    private void handlePointsSection() {

        vPointsSection.setVisibility(View.VISIBLE);

        // Rounded half-up to two decimals, e.g. 12.5 shows "12.50" and 2.345 shows "2.35".
        tvPointBalance.setText(pointsBalance.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString());

        vBuyPoints.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), PointsSelectionActivity.class);
                // onActivityResult ignores this request code and reloads the balance for any
                // result.
                startActivityForResult(intent, 10001);
            }
        });
    }

    /**
     * Set user name and user about if present.
     */
    private void setTextValues() {

        // Made visible again because hideCurrentUserInfo sets both to GONE before the edit screen
        // opens.
        tvUserName.setVisibility(View.VISIBLE);
        tvUserAbout.setVisibility(View.VISIBLE);

        tvUserName.setText(networkUserInfo.getUser().getUserProfile().getNickname());

        // set user about
        String textAbout = networkUserInfo.getUser().getUserProfile().getAbout();
        // Only null gets the placeholder; an empty string is shown as is.
        if (textAbout == null) {
            textAbout = getString(R.string.groupin_user_details_no_about_info);
        }
        tvUserAbout.setText(textAbout);
    }

    /**
     * Displays user's avatar or default image if user has no avatar defined.
     */
    private void displayAvatar() {

        // With several avatars, the first one in the collection's iteration order is shown.
        if (!networkUserInfo.getUser().getUserAvatars().isEmpty()) {
            UserAvatarEntity avatar = networkUserInfo.getUser().getUserAvatars().iterator().next();
            picasso
                    .load(avatar.getAvatarUrl())
                    .into(civUserAvatar);
        } else {
            civUserAvatar.setImageResource(R.drawable.ic_user_black);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        Ln.d("registering to eventBus");
        // Sticky registration picks up balance or update events posted while paused, e.g. while
        // UserEditActivity covered this screen.
        eventBus.registerSticky(this);
    }

    @Override
    public void onPause() {
        Ln.d("unregistering from eventBus");
        eventBus.unregister(this);

        super.onPause();
    }

    /**
     * Processes the result of a user update (role change or deletion).
     *
     * @param userUpdateEvent user update event
     */
    public void onEvent(UserUpdateEvent userUpdateEvent) {

        // remove used event
        eventBus.removeStickyEvent(userUpdateEvent);

        // check error
        if (userUpdateEvent.getErrorKind() != null) {
            // network or server error
            if (userUpdateEvent.getResponseStatus() == ResponseCode.UNAUTHORIZED) {
                // not authenticated - show warning, clear cached auth token and redirect to login
                alertDialogHelper.showWarningDialog(
                        R.string.groupin_processing_error_title,
                        R.string.groupin_authentication_error,
                        R.string.dialog_ok,
                        new SweetAlertDialog.OnSweetClickListener() {

                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {

                                // clear cached auth token
                                cache.remove(CacheId.AUTH_TOKEN);

                                // start new activity
                                Intent intent = new Intent(getActivity(), LoginActivity.class);
                                Ln.d("Calling startActivity to start LoginActivity");
                                startActivity(intent);

                                Ln.d("Calling finish() for the parent activity");
                                getActivity().finish();

                                sweetAlertDialog.hide();
                            }
                        }
                );
            } else {
                // show error dialog
                alertDialogHelper.showErrorDialog(
                        R.string.groupin_processing_error_title,
                        getString(R.string.groupin_processing_error_combined, userUpdateEvent.getErrorDetailMessage()),
                        R.string.dialog_ok,
                        null
                );
            }
        } // handle response
        else if (userUpdateEvent.apiResponse.getApiResponseStatus().equals("SUCCESS")) {
            Ln.i("onEvent(EventDeleteEvent)");

            // update internal role
            if (userUpdateInput != null) {
                // userUpdateInput is set by a confirm callback right before updateUser. When it is
                // null, a successful response changes nothing here. The local role is updated to
                // match the request sent.
                networkUserInfo.setRoleInNetwork(userUpdateInput.getRole());

                // deleted
                if (userUpdateInput.getDeleted() == 1) {

                    // show success dialog and return to invoking activity
                    alertDialogHelper.changeToSuccessfulProcessing(
                            R.string.groupin_menu_user_details_delete,
                            R.string.groupin_user_deleted,
                            R.string.dialog_ok,
                            new SweetAlertDialog.OnSweetClickListener() {

                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    // hide alert dialog
                                    sweetAlertDialog.hide();

                                    // RESULT_OK tells the caller the shown user was deleted.
                                    getActivity().setResult(Activity.RESULT_OK);
                                    getActivity().finish();
                                }
                            }
                    );
                } else {
                    // Only ADMIN and PUBLIC get a success dialog; any other role is accepted
                    // silently.
                    switch (userUpdateInput.getRole()) {
                        case ADMIN:
                            // show success dialog
                            alertDialogHelper.changeToSuccessfulProcessing(
                                    R.string.groupin_menu_user_details_change_user_role,
                                    R.string.groupin_user_detail_update_make_admin_result,
                                    R.string.dialog_ok,
                                    new SweetAlertDialog.OnSweetClickListener() {

                                        @Override
                                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                                            // hide alert dialog
                                            sweetAlertDialog.hide();
                                        }
                                    }
                            );
                            break;

                        case PUBLIC:
                            // show success dialog
                            alertDialogHelper.changeToSuccessfulProcessing(
                                    R.string.groupin_menu_user_details_change_user_role,
                                    R.string.groupin_user_detail_update_unmake_admin_result,
                                    R.string.dialog_ok,
                                    new SweetAlertDialog.OnSweetClickListener() {

                                        @Override
                                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                                            // hide alert dialog
                                            sweetAlertDialog.hide();
                                        }
                                    }
                            );
                            break;

                        default:
                            break;
                    }
                }
            }
        } else {
            // Reached when the call itself succeeded but the API status is not SUCCESS.
            alertDialogHelper.changeToFailedProcessing(R.string.groupin_processing_error_title, R.string.groupin_processing_error, R.string.dialog_ok);
        }
    }

    /**
     * Create options menu - depending on user details for current user or another user.
     *
     * @param menu     menu
     * @param inflater menu inflater
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // The viewer's own profile gets the edit item. A viewer whose cached role is ADMIN gets
        // the admin and delete items for others. Everyone else gets the base menu.
        if (isCurrentUser()) {

            // edit
            inflater.inflate(R.menu.menu_user_details_current_user, menu);

            MenuItem mniEdit = menu.findItem(R.id.menuItemUserDetailsEdit);
            if (mniEdit != null) {
                mniEdit.setIcon(
                        new IconDrawable(getContext(), IoniconsIcons.ion_edit)
                                .colorRes(R.color.appNavBar_accentColor)
                                .actionBarSize()
                );
            }
        } else if (userRole == Role.ADMIN) {
            // the cached role of the current user is admin

            Ln.d("onCreateOptionsMenu() user is ADMIN and not current user");

            // remove from administrators, delete user
            inflater.inflate(R.menu.menu_user_details_admin, menu);

            MenuItem mniDelete = menu.findItem(R.id.menuItemUserDetailsDeleteUser);
            if (mniDelete != null) {
                mniDelete.setIcon(
                        new IconDrawable(getContext(), IoniconsIcons.ion_android_delete)
                                .colorRes(R.color.appNavBar_accentColor)
                                .actionBarSize()
                );
            }

            MenuItem mniAdmin = menu.findItem(R.id.menuItemUserDetailsAdminUser);
            if (mniAdmin != null) {
                mniAdmin.setIcon(
                        new IconDrawable(getContext(), IoniconsIcons.ion_key)
                                .colorRes(R.color.appNavBar_accentColor)
                                .actionBarSize()
                );
            }
        } else {
            Ln.d("onCreateOptionsMenu() user is not ADMIN - the role is %s", userRole);

            inflater.inflate(R.menu.menu_user_details, menu);
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Handles clicks on menu items.
     *
     * @param item item
     * @return was the click handled
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean handled;

        switch (item.getItemId()) {

            case R.id.menuItemUserDetailsAdminUser:
                // The question depends on the shown user's current role, so it reads as either
                // removing or granting admin.
                alertDialogHelper.showConfirmDialog(
                        R.string.groupin_menu_user_details_change_user_role,
                        networkUserInfo.getRoleInNetwork() == Role.ADMIN ? R.string.groupin_user_details_unadmin_confirm_dialog_question : R.string.groupin_user_details_admin_confirm_dialog_question,
                        R.string.dialog_ok,
                        new AlertDialogHelper.AlertDialogListener() {

                            @Override
                            public void onConfirmClicked() {
                                Ln.d("Removing user from administrators");
                                // Toggle: the default is to promote to ADMIN, demoted to PUBLIC if
                                // already ADMIN. The deleted flag 0 keeps the user.
                                userUpdateInput = new UserUpdateInput(0, Role.ADMIN);

                                // switch role
                                if (networkUserInfo.getRoleInNetwork() == Role.ADMIN) {
                                    userUpdateInput.setRole(Role.PUBLIC);
                                }

                                userFacade.updateUser(networkUserInfo.getUser().getId(), userUpdateInput);
                            }
                        }
                );
                handled = true;
                break;

            case R.id.menuItemUserDetailsDeleteUser:
                alertDialogHelper.showConfirmDialog(
                        R.string.groupin_menu_user_details_delete,
                        R.string.groupin_user_details_delete_confirm_dialog_question,
                        R.string.dialog_ok,
                        new AlertDialogHelper.AlertDialogListener() {

                            @Override
                            public void onConfirmClicked() {
                                // Deleted flag 1 marks a deletion; the success handler checks for
                                // exactly 1.
                                userUpdateInput = new UserUpdateInput(1, Role.PUBLIC);
                                userFacade.updateUser(networkUserInfo.getUser().getId(), userUpdateInput);
                            }
                        }
                );
                handled = true;
                break;

            case R.id.menuItemUserDetailsEdit:

                // Name and about are hidden before the blur is captured, so the blurred backdrop
                // of UserEditActivity does not show them. They stay hidden until
                // showCurrentUserInfo runs on the edit screen's result.
                hideCurrentUserInfo();

                BlurBehind
                        .getInstance()
                        .execute(getActivity(), new OnBlurCompleteListener() {

                            @Override
                            public void onBlurComplete() {

                                Intent intent = new Intent(getActivity(), UserEditActivity.class);
                                // Started only after the blur completes, because UserEditActivity
                                // sets its background from the blurred image.
                                startActivityForResult(intent, UserDetailsActivity.ACTIVITY_REQUEST_CODE_USER_EDIT);
                            }
                        });

                handled = true;
                break;

            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }

        return handled;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // After editing, name and about hidden for the blur are shown again from the cached user,
        // which the edit screen replaced.
        showCurrentUserInfo();

        // refresh data
        alertDialogHelper.showLoadingIndicator();
        // Any result, OK or cancelled, from editing or buying points, reloads the balance. The
        // balance handler then reruns initLayout.
        pointFacade.pointsBalance();
    }

    /**
     * Is current user checker.
     *
     * @return is current user
     */
    boolean isCurrentUser() {
        // equals compares ID values; == on boxed IDs would compare references.
        return networkUserInfo.getUser().getId().equals(currentUser.getUser().getId());
    }

    private void showCurrentUserInfo() {

        if (tvUserName.getVisibility() != View.VISIBLE || tvUserAbout.getVisibility() != View.VISIBLE) {

            currentUser = new NetworkUserInfo(userRole, cache.get(CacheId.USER, UserEntity.class));

            networkUserInfo.setRoleInNetwork(currentUser.getRoleInNetwork());
            networkUserInfo.setUser(currentUser.getUser());

            setTextValues();
        }
    }

    private void hideCurrentUserInfo() {
        // GONE also frees the space the views took in the layout.
        tvUserName.setVisibility(View.GONE);
        tvUserAbout.setVisibility(View.GONE);
    }
}
