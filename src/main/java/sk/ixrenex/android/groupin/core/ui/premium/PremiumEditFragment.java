/*
 * Lets the user edit an existing premium group's name, access options (payment with a price, OTP)
 * and avatar, starting from the GroupInfo in the hosting activity's intent. Submitting from the
 * menu runs Saripaar on the name, then validateForm on the access options, then builds a
 * GroupInput for GroupFacade.editGroup. The outcome comes back as a sticky GroupEditEvent, which
 * is handled only between onResume and onPause. Picking an image starts an AWS upload and a
 * progress activity, and the URL that activity returns replaces groupInfo's avatar. groupInfo,
 * mUri and the menu captured in onCreateOptionsMenu are shared across these callbacks, so the menu
 * must exist before an avatar delete or upload result arrives.
 */
package sk.ixrenex.android.groupin.core.ui.premium;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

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
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import java.math.BigDecimal;
import java.net.HttpURLConnection;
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
import sk.ixrenex.android.groupin.core.config.GroupinConstants;
import sk.ixrenex.android.groupin.core.helper.ui.AlertDialogHelper;
import sk.ixrenex.android.groupin.core.network.aws.AwsUtil;
import sk.ixrenex.android.groupin.core.ui.UploadProgressBarActivity;
import sk.ixrenex.android.groupin.core.ui.login.LoginActivity;
import sk.ixrenex.android.groupin.integration.model.GroupAccessType;
import sk.ixrenex.android.groupin.integration.model.GroupInfo;
import sk.ixrenex.android.groupin.integration.model.GroupInput;
import sk.ixrenex.android.groupin.integration.model.UserAccess;
import sk.ixrenex.android.groupin.integration.service.GroupFacade;
import sk.ixrenex.android.groupin.integration.service.event.GroupEditEvent;

public class PremiumEditFragment extends RoboFragment implements Validator.ValidationListener {

    /**
     * Request codes that onActivityResult uses to tell the image picker's result from the upload
     * progress screen's.
     */
    static final int REQUEST_IMAGE_SELECT = 7001;
    static final int REQUEST_UPLOAD = 7002;
    @Inject
    private AlertDialogHelper alertDialogHelper;
    @Inject
    private AwsUtil awsUtil;
    /**
     * Persistent store holding the auth token; the token is removed from it when the server
     * answers 401, before the login screen opens.
     */
    @Inject
    @Persistent
    private Cache cache;
    @Inject
    private GroupFacade groupFacade;
    @Inject
    private EventBus eventBus;
    @Inject
    private Picasso picasso;
    @Inject
    private Tracker tracker;
    /**
     * The only field Saripaar checks; an empty name is reported through onValidationFailed and
     * never reaches validateForm.
     */
    @InjectView(R.id.et_group_name)
    @NotEmpty(messageResId = R.string.groupin_validation_field_required)
    private EditText etGroupName;
    @InjectView(R.id.chb_payment)
    private CheckBox chbPayment;
    @InjectView(R.id.chb_otp)
    private CheckBox chbOtp;
    @InjectView(R.id.et_group_price)
    private EditText etGroupPrice;
    @InjectView(R.id.rlImagePreview)
    private View vAvatarPreview;
    @InjectView(R.id.ivImagePreview)
    private ImageView ivImagePreview;
    @InjectView(R.id.ivIconDelete)
    private ImageView ivDeleteImage;
    /**
     * Captured in onCreateOptionsMenu; the avatar delete click and the upload result toggle the
     * upload item through it.
     */
    private Menu menu;
    /**
     * Last picked image URI; loadAvatarPreview shows this local URI instead of downloading the
     * uploaded URL.
     */
    private Uri mUri;
    /**
     * Group being edited; delete and upload change its avatar URL in place, and
     * onValidationSucceeded sends that URL.
     */
    private GroupInfo groupInfo;
    private Validator validator;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The hosting activity must supply this extra, since every later step reads groupInfo.
        groupInfo = getActivity().getIntent().getParcelableExtra("INTENT_PARAM_GROUP_INFO");

        validator = new Validator(this);
        validator.setValidationListener(this);

        // Needed for onCreateOptionsMenu to run, which supplies the submit and upload items and
        // sets the menu field.
        setHasOptionsMenu(true);

        tracker.setScreenName("LessonEdit");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_premium_edit, container, false);

        ((RoboAppCompatActivity) getActivity()).setSupportActionBar((Toolbar) view.findViewById(R.id.toolbar));
        ((RoboAppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after super.onViewCreated, where RoboFragment fills the @InjectView fields that
        // initLayout uses.
        initLayout();

        Answers.getInstance().logContentView(new ContentViewEvent()
                .putContentName("Premium package edit")
                .putContentType("Premium packages")
                .putContentId("PREMIUM_PACKAGE_EDIT")
                .putCustomAttribute("Package ID", String.valueOf(groupInfo.getGroupId())));
    }

    private void initLayout() {
        // Unchecking payment hides and empties the price, so a stale price is neither shown nor
        // validated, and onValidationSucceeded sends 0 because the field is GONE.
        chbPayment.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    etGroupPrice.setVisibility(View.VISIBLE);
                } else {
                    etGroupPrice.setVisibility(View.GONE);
                    etGroupPrice.setText("");
                }
            }
        });
        // The listener is attached before prefilling, so checking payment for an existing PAYMENT
        // access also runs it.
        prefillValues();
    }

    private void prefillValues() {

        etGroupName.setText(groupInfo.getGroupName());
        // Each PAYMENT entry checks payment, shows the price field and copies its price, e.g. a
        // price of 4.50 gives the text "4.50"; an OTP entry checks OTP. A null or empty list
        // leaves both boxes as the layout sets them.
        List<GroupAccessType> groupAccess = groupInfo.getGroupAccess();
        if (groupAccess != null && !groupAccess.isEmpty()) {
            for (GroupAccessType g : groupAccess) {
                if (g.getName() == UserAccess.PAYMENT) {
                    chbPayment.setChecked(true);
                    etGroupPrice.setVisibility(View.VISIBLE);
                    etGroupPrice.setText(g.getPrice().toString());
                }
                if (g.getName() == UserAccess.OTP) {
                    chbOtp.setChecked(true);
                }
            }
        }

        // The preview shows when the group already had an avatar on opening. The delete click
        // listener is attached either way, for an avatar uploaded on this screen.
        if (groupInfo.getAvatarUrl() != null) {
            vAvatarPreview.setAlpha(1f);
            vAvatarPreview.setVisibility(View.VISIBLE);
            picasso.load(groupInfo.getAvatarUrl())
                    .fit()
                    .centerCrop()
                    .into(ivImagePreview);
        }

        ivDeleteImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fades the preview out over 300 ms and only then hides it and drops its drawable.
                // The upload item and the cleared avatar URL change at once, so a submit during
                // the fade already sends no avatar.
                vAvatarPreview.animate()
                        .alpha(0f)
                        .setDuration(300)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                vAvatarPreview.setVisibility(View.GONE);
                                ivImagePreview.setImageDrawable(null);
                            }
                        });
                menu.findItem(R.id.menuItemUploadImage).setVisible(true);
                groupInfo.setAvatarUrl(null);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        Ln.d("registering to eventBus");
        // registerSticky also delivers a GroupEditEvent posted while the fragment was paused, so a
        // reply that arrived behind another screen is still handled.
        eventBus.registerSticky(this);
    }

    @Override
    public void onPause() {
        Ln.d("unregistering from eventBus");
        // After unregistering, events posted while paused wait as sticky events for the next
        // onResume.
        eventBus.unregister(this);
        super.onPause();
    }

    @SuppressWarnings("unused")
    public void onEvent(final GroupEditEvent groupAddEvent) {
        // Removing the sticky event keeps the next registerSticky from replaying this same result.
        eventBus.removeStickyEvent(groupAddEvent);

        if (groupAddEvent.getErrorKind() != null) {

            // A 401 means the stored token was rejected: confirming the dialog drops the token
            // from the cache, opens LoginActivity and finishes this activity.
            if (groupAddEvent.getResponseStatus() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                alertDialogHelper.showWarningDialog(
                        R.string.groupin_processing_error_title,
                        R.string.groupin_authentication_error,
                        R.string.dialog_ok,
                        new SweetAlertDialog.OnSweetClickListener() {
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
                        }
                );
            } else {
                // Other failures show the event's detail message inside the combined error text.
                alertDialogHelper.showErrorDialog(R.string.groupin_processing_error_title,
                        getString(R.string.groupin_processing_error_combined, groupAddEvent.getErrorDetailMessage()),
                        R.string.dialog_ok,
                        null);
            }
        } else {
            // Without an error kind, the reply counts as done only when its status is exactly
            // "SUCCESS". The updated GroupInfo is then handed back to the caller with RESULT_OK
            // once the user confirms.
            if (groupAddEvent.groupInfo.getApiResponseStatus().equals("SUCCESS")) {
                alertDialogHelper.changeToSuccessfulProcessing(R.string.groupin_premium_edit_title,
                        R.string.groupin_premium_edit_message_successful,
                        R.string.dialog_ok,
                        new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                Intent intent = new Intent();
                                intent.putExtra("INTENT_PARAM_GROUP_INFO", groupAddEvent.groupInfo);

                                getActivity().setResult(Activity.RESULT_OK, intent);
                                getActivity().finish();
                            }
                        });
            } else {
                alertDialogHelper.changeToFailedProcessing(R.string.groupin_premium_edit_title,
                        R.string.groupin_processing_error,
                        R.string.dialog_ok);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled picker or upload, or one returning no data, leaves the screen unchanged.
        if (resultCode == Activity.RESULT_OK && data != null) {
            switch (requestCode) {
                case REQUEST_IMAGE_SELECT:
                    mUri = data.getData();
                    if (mUri != null) {
                        // The upload starts here, and the progress screen opens only after
                        // BlurBehind finishes blurring the current activity; its result returns as
                        // REQUEST_UPLOAD.
                        awsUtil.uploadFile(AwsUtil.Type.IMAGE, mUri);

                        BlurBehind.getInstance().execute(getActivity(), new OnBlurCompleteListener() {
                            @Override
                            public void onBlurComplete() {
                                final Intent intent = new Intent(getActivity(),
                                        UploadProgressBarActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                startActivityForResult(intent, REQUEST_UPLOAD);
                            }
                        });
                    }
                    break;
                case REQUEST_UPLOAD:
                    // The progress screen returns the uploaded file's URL, which becomes the
                    // avatar sent on submit. The upload item hides until the delete icon shows it
                    // again.
                    groupInfo.setAvatarUrl(data.getStringExtra("BUNDLE_AVATAR_URL"));
                    menu.findItem(R.id.menuItemUploadImage).setVisible(false);
                    loadAvatarPreview();
                    break;
            }
        }
    }

    /**
     * Shows the picked local URI, not the uploaded URL, so the preview needs no download; alpha is
     * reset to 1 because a prior delete faded it to 0.
     */
    void loadAvatarPreview() {
        vAvatarPreview.setAlpha(1f);
        vAvatarPreview.setVisibility(View.VISIBLE);

        picasso.load(mUri)
                .fit()
                .centerCrop()
                .into(ivImagePreview);
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_premium_edit, menu);
        this.menu = menu;

        MenuItem mniUploadImage = menu.findItem(R.id.menuItemUploadImage);
        if (mniUploadImage != null) {
            mniUploadImage.setIcon(new IconDrawable(getContext(), IoniconsIcons.ion_android_camera)
                    .colorRes(R.color.appNavBar_accentColor)
                    .actionBarSize());
            // A group that already has an avatar must delete it before uploading another, so the
            // upload item starts hidden.
            if (groupInfo.getAvatarUrl() != null) {
                mniUploadImage.setVisible(false);
            }
        }

        MenuItem mniSubmit = menu.findItem(R.id.menuItemEditPremiumSubmit);
        if (mniSubmit != null) {
            mniSubmit.setIcon(new IconDrawable(getContext(), IoniconsIcons.ion_android_send)
                    .colorRes(R.color.appNavBar_accentColor)
                    .actionBarSize());
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {

            case R.id.menuItemEditPremiumSubmit:
                handled = true;
                // validate() reports through onValidationSucceeded or onValidationFailed; only the
                // success path reaches validateForm and the network call.
                validator.validate();
                break;
            case R.id.menuItemUploadImage:
                // Lets any app that offers images answer; its pick comes back under
                // REQUEST_IMAGE_SELECT.
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, REQUEST_IMAGE_SELECT);
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    /**
     * At least one access option is required, and a price with payment. Saripaar only checks the
     * name field.
     */
    private boolean validateForm() {
        // Reports only the first failing rule: with no option checked, the price is not examined.
        boolean valid = true;
        if (!chbPayment.isChecked() && !chbOtp.isChecked()) {
            valid = false;

            alertDialogHelper.showWarningDialog(
                    R.string.groupin_dialog_warning_add_premium_package_access_option_mandatory_title,
                    R.string.groupin_dialog_warning_add_premium_package_access_option_mandatory,
                    R.string.dialog_ok);
        }
        // A checked payment needs a price that reads as a number.
        else if (chbPayment.isChecked() && !etGroupPrice.getText().toString().matches(GroupinConstants.PRICE_PATTERN)) {
            valid = false;
            // The price error shows inline on the field, not in a dialog.
            etGroupPrice.setError(getText(R.string.groupin_error_event_add_price_empty));
        }

        return valid;
    }

    @Override
    public void onValidationSucceeded() {

        // Reaching this point only means the name passed; this second check can still stop the
        // submit.
        if (validateForm()) {
            alertDialogHelper.changeToLoadingIndicator();
            GroupInput groupInput = new GroupInput();
            groupInput.setAvatarUrl(groupInfo.getAvatarUrl());
            groupInput.setGroupName(etGroupName.getText().toString());
            // A hidden price field sends 0; a visible one sends its text, e.g. "12.5" becomes
            // BigDecimal 12.5, already matched against PRICE_PATTERN when payment is checked.
            groupInput.setPrice(new BigDecimal(
                            etGroupPrice.getVisibility() == View.GONE ? "0" : etGroupPrice.getText().toString())
            );
            // Access types are added in a fixed order, OTP then PAYMENT, so both boxes give [OTP,
            // PAYMENT].
            List<UserAccess> accessList = new ArrayList<>();
            if (chbOtp.isChecked()) {
                accessList.add(UserAccess.OTP);
            }
            if (chbPayment.isChecked()) {
                accessList.add(UserAccess.PAYMENT);
            }
            groupInput.setAccessTypes(accessList);

            // The outcome is handled in onEvent when a GroupEditEvent is posted.
            groupFacade.editGroup(groupInfo.getGroupId(), groupInput);
        }
    }

    @Override
    public void onValidationFailed(List<ValidationError> errors) {
        // A failing field that is an EditText gets its message inline; any other view falls back
        // to a long toast.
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
}
