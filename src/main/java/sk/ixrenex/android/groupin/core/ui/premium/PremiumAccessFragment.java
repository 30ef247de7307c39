/*
 * Lets a user unlock a premium group either by spending points or by entering a one-time code. On
 * view creation it shows a loading indicator and asks for the user's point balance. The answer
 * comes back as an EventBus event, and only then does initLayout wire the buttons and reveal the
 * payment and code sections that the group offers. The pay button calls pointFacade.buyItem and
 * the code button calls groupFacade.accessGroup, and their results come back as ItemBuyEvent and
 * GroupAccessEvent. Events are received only between onResume and onPause. An unauthorized reply
 * clears the cached auth token and sends the user to login, and a successful unlock opens the
 * group's premium posts list.
 */
package sk.ixrenex.android.groupin.core.ui.premium;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.crashlytics.android.answers.CustomEvent;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.inject.Inject;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import java.math.BigDecimal;

import nautilus.framework.mobile.android.core.cache.Cache;
import nautilus.framework.mobile.android.core.cache.persistent.Persistent;
import nautilus.framework.mobile.android.image.BorderedCircleTransform;

import org.apache.commons.lang3.StringUtils;
import org.threeten.bp.format.DateTimeFormatter;

import roboguice.activity.RoboAppCompatActivity;
import roboguice.fragment.RoboFragment;
import roboguice.inject.InjectView;
import roboguice.util.Ln;

import sk.ixrenex.android.groupin.R;
import sk.ixrenex.android.groupin.core.cache.CacheId;
import sk.ixrenex.android.groupin.core.helper.ui.AlertDialogHelper;
import sk.ixrenex.android.groupin.core.ui.login.LoginActivity;
import sk.ixrenex.android.groupin.core.ui.main.AppMainActivity;
import sk.ixrenex.android.groupin.integration.model.AccessTokenInput;
import sk.ixrenex.android.groupin.integration.model.GroupAccessType;
import sk.ixrenex.android.groupin.integration.model.GroupInfo;
import sk.ixrenex.android.groupin.integration.model.ShoppingItemType;
import sk.ixrenex.android.groupin.integration.model.UserAccess;
import sk.ixrenex.android.groupin.integration.model.UserEntity;
import sk.ixrenex.android.groupin.integration.service.GroupFacade;
import sk.ixrenex.android.groupin.integration.service.PointFacade;
import sk.ixrenex.android.groupin.integration.service.ResponseCode;
import sk.ixrenex.android.groupin.integration.service.event.GroupAccessEvent;
import sk.ixrenex.android.groupin.integration.service.event.ItemBuyEvent;
import sk.ixrenex.android.groupin.integration.service.event.PointBalanceEvent;

/**
 * The group being unlocked and the fetched points balance are state shared between the three event
 * handlers and the layout setup, so the handlers depend on onCreate and the balance response
 * having run first.
 */
public class PremiumAccessFragment extends RoboFragment {

    @Inject
    private AlertDialogHelper alertDialogHelper;

    @Inject
    private GroupFacade groupFacade;

    @Inject
    private PointFacade pointFacade;

    @Inject
    DateTimeFormatter dateTimeFormatter;

    @Inject
    private Tracker tracker;

    @Inject
    private EventBus eventBus;

    @Inject
    private Picasso picasso;

    /**
     * Persistent cache, used for two things: the auth token is removed from it on an unauthorized
     * reply, and the reward amounts for the not-enough-points hint are read from it.
     */
    @Inject
    @Persistent
    private Cache cache;


    @InjectView(R.id.et_otp_value)
    EditText etOtpValue;

    @InjectView(R.id.ll_premium_access_section_payment)
    LinearLayout llSectionPayment;

    @InjectView(R.id.ll_premium_access_section_otp)
    LinearLayout llSectionOtp;

    @InjectView(R.id.btn_premium_access_otp_go)
    Button btnOtpGo;

    @InjectView(R.id.btn_premium_pay)
    TextView btnPay;

    @InjectView(R.id.tv_premium_access_payment_infotext)
    TextView tvPremiumAccessPaymentInfotext;

    @InjectView(R.id.tv_premium_access_payment_infotext_rewards)
    TextView tvPremiumAccessPaymentInfotextRewards;

    @InjectView(R.id.tv_package_price)
    TextView tvPremiumPackagePrice;

    @InjectView(R.id.tv_points_balance)
    TextView tvPointsBalance;

    @InjectView(R.id.tv_premium_by)
    TextView tvPremiumBy;

    @InjectView(R.id.tv_premium_preview_date)
    TextView tvPremiumDate;

    @InjectView(R.id.tv_premium_preview_name)
    TextView tvPremiumName;

    @InjectView(R.id.iv_premium_avatar)
    ImageView ivPremiumAvatar;

    @InjectView(R.id.iv_premium_preview_avatar)
    ImageView ivPremiumPreviewAvatar;

    /**
     * Read from the launching activity's intent in onCreate, then dereferenced without a null
     * check by onViewCreated, initLayout and every handler, so this screen expects the extra to be
     * present.
     */
    GroupInfo groupInfo;
    /**
     * Set only when the balance response reports SUCCESS, and otherwise left null; initLayout
     * compares it with the payment price and prints it.
     */
    BigDecimal pointsBalance;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The same key is used when handing the group on to PremiumPostsListActivity, so the next
        // screen reads it the same way.
        groupInfo = getActivity().getIntent().getParcelableExtra("INTENT_PARAM_GROUP_INFO");

        setHasOptionsMenu(true);

        // A screen view hit is sent once per fragment creation, not on every resume.
        tracker.setScreenName("CourseBuy");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without attaching it to the container. Its own toolbar then
        // becomes the activity's support action bar with the up arrow shown, which requires the
        // host to be a RoboAppCompatActivity.
        final View view = inflater.inflate(R.layout.fragment_premium_access, container, false);
        ((RoboAppCompatActivity) getActivity()).setSupportActionBar((Toolbar) view.findViewById(R.id.toolbar));
        ((RoboAppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The indicator stays up until onEvent(PointBalanceEvent) hides it, which covers both the
        // error branch and the normal layout setup.
        alertDialogHelper.showLoadingIndicator();

        // Asynchronous: no value is returned here, and the result arrives later as a
        // PointBalanceEvent. Because the handler removes it as a sticky event, a result posted
        // before onResume registers this fragment is still delivered when registration happens.
        pointFacade.pointsBalance();

        // log content view event
        Answers.getInstance().logContentView(new ContentViewEvent()
                .putContentName("Premium package access")
                .putContentType("Premium packages")
                .putContentId("PREMIUM_PACKAGE_ACCESS")
                .putCustomAttribute("Package ID", String.valueOf(groupInfo.getGroupId())));
    }

    /**
     * Listener for point balance event
     * @param pointBalanceEvent .
     */
    public void onEvent(final PointBalanceEvent pointBalanceEvent) {
        // The loading indicator from onViewCreated is dismissed before any dialog or layout work,
        // so an error dialog never stacks on top of it.
        alertDialogHelper.hideLoadingIndicator();

        // remove sticky event from eventBus
        eventBus.removeStickyEvent(pointBalanceEvent);

        // A non-null error kind marks a failed call. An unauthorized status gets the re-login
        // dialog; any other failure shows a generic error and leaves the layout uninitialised, so
        // the buttons stay without listeners.
        if (pointBalanceEvent.getErrorKind() != null) {
            if (pointBalanceEvent.getResponseStatus() == ResponseCode.UNAUTHORIZED) {
                alertDialogHelper.showWarningDialog(R.string.groupin_processing_error_title, R.string.groupin_authentication_error, R.string.dialog_ok, new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        // Removing the token forces a fresh login. The parent activity is finished
                        // after starting LoginActivity so that back navigation does not return to
                        // this screen.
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
                alertDialogHelper.showErrorDialog(R.string.groupin_processing_error_title, R.string.groupin_processing_error_otp, R.string.dialog_ok, null);
            }
        } else {
            // The balance is stored only on a SUCCESS status, but initLayout runs either way once
            // the call itself did not fail.
            if (pointBalanceEvent.pointBalanceOutput.getApiResponseStatus().equals("SUCCESS")) {
                pointsBalance = pointBalanceEvent.pointBalanceOutput.getPointsBalance();
            }
            initLayout();
        }


    }

    /**
     * Runs once per successful balance response. It attaches both click listeners, fills in the
     * author, date and name preview, and decides which access sections and payment texts to show.
     */
    private void initLayout() {
        // payment
        btnPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Two-step flow: the confirm dialog is turned into a loading indicator in place,
                // then the purchase is requested. The outcome arrives as an ItemBuyEvent, whose
                // handler changes that same dialog to success or failure.
                alertDialogHelper.showConfirmDialog(R.string.groupin_premium_buy_dialog_confirm_title, R.string.groupin_premium_buy_dialog_confirm_text, R.string.dialog_ok, new AlertDialogHelper.AlertDialogListener() {
                    @Override
                    public void onConfirmClicked() {
                        // show loading indicator
                        alertDialogHelper.changeToLoadingIndicator();

                        // finally buy item
                        pointFacade.buyItem(ShoppingItemType.GROUP, groupInfo.getGroupId());
                    }
                });
            }
        });

        // otp
        btnOtpGo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // An empty code shows a toast and sends nothing. Text made only of whitespace is
                // not empty and passes validation.
                if (validateForm()) {
                    // show loading indicator
                    alertDialogHelper.changeToLoadingIndicator();

                    // The request carries the access type OTP and the code exactly as typed; the
                    // reply comes back as a GroupAccessEvent.
                    final AccessTokenInput accessTokenInput = new AccessTokenInput();
                    accessTokenInput.setAccessType(UserAccess.OTP);
                    accessTokenInput.setToken(etOtpValue.getText().toString());
                    groupFacade.accessGroup(groupInfo.getGroupId(), accessTokenInput);
                }
            }
        });

        // init layout view with data
        tvPremiumBy.setText(groupInfo.getUser().getUserProfile().getNickname());
        // The creation date is formatted with the injected formatter, so its pattern is decided
        // wherever that formatter is bound.
        tvPremiumDate.setText(dateTimeFormatter.format(groupInfo.getCreated()));
        tvPremiumName.setText(groupInfo.getGroupName());

        // The access sections are only revealed when the user has no access to the group yet. If
        // access is already set, their visibility is left as the layout defines it.
        if (groupInfo.getUserAccess() == null) {
            // Each access type the group offers is checked on its own, so a group offering both
            // payment and a code shows both sections.
            for (GroupAccessType g : groupInfo.getGroupAccess()) {
                if (g.getName() == UserAccess.PAYMENT) {
                    llSectionPayment.setVisibility(View.VISIBLE);

                    // With a balance of 30 and a price of 50, compareTo returns -1: the text
                    // reports the balance of 30.0, the reward hint appears and the pay button is
                    // hidden. With a balance of 50, compareTo returns 0, so the pay button is
                    // shown.
                    if (pointsBalance.compareTo(g.getPrice()) == -1) {
                        tvPremiumAccessPaymentInfotext.setText(getString(R.string.groupin_premium_access_not_enough_points_info, pointsBalance.doubleValue()));
                        // The login, share and share-click reward amounts are read from the
                        // persistent cache as BigDecimal values and passed to the hint string.
                        tvPremiumAccessPaymentInfotextRewards.setText(getString(R.string.groupin_premium_access_payment_infotext_rewards, cache.get(CacheId.GAMIFICATION_REWARD_LOGIN, BigDecimal.class), cache.get(CacheId.GAMIFICATION_REWARD_SHARE, BigDecimal.class), cache.get(CacheId.GAMIFICATION_REWARD_SHARE_CLICK, BigDecimal.class)));
                        tvPremiumAccessPaymentInfotextRewards.setVisibility(View.VISIBLE);
                        btnPay.setVisibility(View.GONE);
                    } else {
                        tvPremiumAccessPaymentInfotext.setText(getString(R.string.groupin_premium_access_payment_infotext, g.getPrice().doubleValue()));
                        tvPremiumAccessPaymentInfotextRewards.setVisibility(View.GONE);
                        btnPay.setVisibility(View.VISIBLE);
                    }
                    // The "%.0f" format rounds half up and drops decimals, so a price of 49.5 is
                    // displayed as "50". It uses the default locale.
                    tvPremiumPackagePrice.setText(String.format("%.0f", g.getPrice().doubleValue()));
                    tvPointsBalance.setText(String.format("%.0f", pointsBalance.doubleValue()));
                }
                if (g.getName() == UserAccess.OTP) {
                    llSectionOtp.setVisibility(View.VISIBLE);
                }
            }
        }

        // The group avatar is shown only when its URL is non-null and non-empty. An animated
        // placeholder is displayed while the image loads, and the image is cropped to fill the
        // view.
        if (groupInfo.getAvatarUrl() != null && !groupInfo.getAvatarUrl().isEmpty()) {
            ivPremiumAvatar.setVisibility(View.VISIBLE);
            picasso.load(groupInfo.getAvatarUrl()).placeholder(R.drawable.animation_progress).fit().centerCrop().into(ivPremiumAvatar);
        }

        // avatar
        displayAvatar(groupInfo.getUser(), ivPremiumPreviewAvatar);
    }

    @Override
    public void onResume() {
        super.onResume();

        Ln.d("registering to eventBus");
        // Sticky registration immediately delivers any pending sticky events, which is how a
        // balance or access result posted while paused still reaches the handlers.
        eventBus.registerSticky(this);
    }

    @Override
    public void onPause() {
        Ln.d("unregistering from eventBus");
        // Unregistered before the super call. While paused, no handler runs, and results remain
        // queued only as sticky events until the next resume.
        eventBus.unregister(this);

        super.onPause();
    }

    /**
     * Listener for item buy event
     * @param itemBuyEvent .
     */
    public void onEvent(final ItemBuyEvent itemBuyEvent) {
        // remove sticky event from eventBus
        eventBus.removeStickyEvent(itemBuyEvent);

        // No loading indicator is hidden here: on this path the confirm dialog has already been
        // turned into a loader, and it is changed in place below. The unauthorized branch follows
        // the same re-login steps as the balance handler.
        if (itemBuyEvent.getErrorKind() != null) {
            if (itemBuyEvent.getResponseStatus() == ResponseCode.UNAUTHORIZED) {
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
                alertDialogHelper.showErrorDialog(R.string.groupin_processing_error_title, R.string.groupin_processing_error_otp, R.string.dialog_ok, null);
            }
        } else {
            // On success the purchase is logged to both Answers and Google Analytics. The label
            // abbreviates the name to 20 characters, so group 12 named "Advanced Photography
            // Course" gets the label "12: 'Advanced Photogra...'".
            if (itemBuyEvent.apiResponse.getApiResponseStatus().equals("SUCCESS")) {
                // log custom event item buy
                Answers.getInstance().logCustom(new CustomEvent("Premium package - BUY")
                        .putCustomAttribute("Premium package name", groupInfo.getGroupName())
                        .putCustomAttribute("Premium package ID", String.valueOf(groupInfo.getGroupId())));

                // track item buy event using Google Analytics
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Course")
                        .setAction("Buy")
                        .setLabel(String.format("%d: '%s'", groupInfo.getGroupId(), StringUtils.abbreviate(groupInfo.getGroupName(), 20)))
                        .build());

                // The loading dialog becomes a success message. Confirming it closes this activity
                // and opens the premium posts list for the same group.
                alertDialogHelper.changeToSuccessfulProcessing(R.string.groupin_dialog_success_access_title, R.string.groupin_dialog_success_access_message, R.string.dialog_ok, new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(final SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.hide();

                        final Intent intent = new Intent(getActivity(), PremiumPostsListActivity.class);
                        intent.putExtra("INTENT_PARAM_GROUP_INFO", groupInfo);
                        getActivity().finish();
                        startActivityForResult(intent, AppMainActivity.ACTIVITY_REQUEST_CODE_PREMIUM_POSTS);
                    }
                });
            } else {
                // Any non-SUCCESS status turns the loading dialog into a failure message and keeps
                // the user on this screen.
                alertDialogHelper.changeToFailedProcessing(R.string.groupin_dialog_success_access_title, R.string.groupin_dialog_success_access_failure, R.string.dialog_ok);
            }
        }
    }

    /**
     * Listener for group access event
     *
     * @param groupAccessEvent .
     */
    public void onEvent(final GroupAccessEvent groupAccessEvent) {
        // remove sticky event from eventBus
        eventBus.removeStickyEvent(groupAccessEvent);

        // Failures are handled exactly as in the purchase handler: re-login for an unauthorized
        // status, a generic error dialog otherwise.
        if (groupAccessEvent.getErrorKind() != null) {
            if (groupAccessEvent.getResponseStatus() == ResponseCode.UNAUTHORIZED) {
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
                alertDialogHelper.showErrorDialog(R.string.groupin_processing_error_title, R.string.groupin_processing_error_otp, R.string.dialog_ok, null);
            }
        } else {
            // Only a SUCCESS status is acted on. It logs an Answers event but, unlike a purchase,
            // sends no Google Analytics event.
            if (groupAccessEvent.apiResponse.getApiResponseStatus().equals("SUCCESS")) {
                // log custom event otp
                Answers.getInstance().logCustom(new CustomEvent("Premium package - OTP")
                        .putCustomAttribute("Premium package name", groupInfo.getGroupName())
                        .putCustomAttribute("Premium package ID", String.valueOf(groupInfo.getGroupId())));

                // As after a purchase, confirming the success dialog replaces this screen with the
                // group's premium posts list.
                alertDialogHelper.changeToSuccessfulProcessing(R.string.groupin_dialog_success_access_title, R.string.groupin_dialog_success_access_message, R.string.dialog_ok, new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(final SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.hide();

                        Intent intent = new Intent(getActivity(), PremiumPostsListActivity.class);
                        intent.putExtra("INTENT_PARAM_GROUP_INFO", groupInfo);
                        getActivity().finish();
                        startActivityForResult(intent, AppMainActivity.ACTIVITY_REQUEST_CODE_PREMIUM_POSTS);
                    }
                });

            }
        }
    }

    /**
     * Load image
     *
     * @param user .
     * @param target .
     */
    private void displayAvatar(final UserEntity user, final ImageView target) {
        // The first avatar from the user's collection is loaded, resized to an avatar_size square
        // and drawn inside a bordered circle using the configured border colour and width. A user
        // with no avatars gets the default icon.
        if (!user.getUserAvatars().isEmpty()) {
            picasso.load(user.getUserAvatars().iterator().next().getAvatarUrl()).resizeDimen(R.dimen.avatar_size, R.dimen.avatar_size).transform(new BorderedCircleTransform(getResources().getColor(R.color.avatar_circle_border), getResources().getDimensionPixelSize(R.dimen.avatar_circle_border_width))).into(target);
        } else {
            target.setImageResource(R.drawable.ic_user_black);
        }
    }

    /**
     * Validations
     *
     * @return boolean
     */
    boolean validateForm() {
        // Returns false and shows a long toast when the code field is null or empty; otherwise
        // returns true with no other checks.
        boolean result = true;

        if (etOtpValue.getText() == null || etOtpValue.getText().toString().isEmpty()) {
            Toast.makeText(getActivity(), R.string.groupin_premium_access_empty_otp_error, Toast.LENGTH_LONG).show();
            result = false;
        }
        return result;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK reply to the payment-add request is handled: this activity is closed
        // and the premium posts list for the group is opened. Any other request code or result is
        // ignored.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case AppMainActivity.ACTIVITY_REQUEST_CODE_PAYMENT_ADD:
                    getActivity().finish();
                    final Intent intent = new Intent(getActivity(), PremiumPostsListActivity.class);
                    intent.putExtra("INTENT_PARAM_GROUP_INFO", groupInfo);
                    getActivity().finish();
                    startActivityForResult(intent, AppMainActivity.ACTIVITY_REQUEST_CODE_PREMIUM_POSTS);
                    break;
            }
        }
    }
}
