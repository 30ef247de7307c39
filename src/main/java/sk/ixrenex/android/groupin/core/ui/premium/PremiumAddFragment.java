/*
 * Collects the details for a new premium group (a name, a price, OTP and/or payment access, and an
 * optional avatar image) and submits them through GroupFacade. Submitting from the options menu
 * runs the Saripaar validator first, then the extra checks in validateForm, and only then builds a
 * GroupInput and calls addGroup. The outcome comes back as a sticky GroupAddEvent, received only
 * between onResume and onPause. The avatar takes a separate path: the system picker returns a Uri,
 * AwsUtil uploads it, and UploadProgressBarActivity returns the avatar URL. The menu, mUri and
 * avatarUrl fields carry state between these callbacks.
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
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import java.math.BigDecimal;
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
import sk.ixrenex.android.groupin.integration.model.GroupInput;
import sk.ixrenex.android.groupin.integration.model.UserAccess;
import sk.ixrenex.android.groupin.integration.service.GroupFacade;
import sk.ixrenex.android.groupin.integration.service.ResponseCode;
import sk.ixrenex.android.groupin.integration.service.event.GroupAddEvent;

public class PremiumAddFragment extends RoboFragment implements Validator.ValidationListener {

    /**
     * Persistent cache. It is used here only to drop the stored auth token after an unauthorized
     * response.
     */
    @Inject
    @Persistent
    private Cache cache;
    @Inject
    private EventBus eventBus;
    @Inject
    private GroupFacade groupFacade;
    @Inject
    private Tracker tracker;
    @Inject
    AlertDialogHelper alertDialogHelper;
    @Inject
    private Picasso picasso;

    @InjectView(R.id.chb_payment)
    CheckBox chbPayment;
    @InjectView(R.id.chb_otp)
    CheckBox chbOtp;
    /**
     * Saripaar enforces this rule during validator.validate(). The price and access-option rules
     * cannot be written as annotations, so validateForm checks them afterwards.
     */
    @NotEmpty(messageResId = R.string.groupin_validation_field_required)
    @InjectView(R.id.et_group_name)
    EditText etGroupName;
    @InjectView(R.id.et_group_price)
    EditText etGroupPrice;
    @InjectView(R.id.rlImagePreview)
    View vAvatarPreview;
    @InjectView(R.id.ivImagePreview)
    ImageView ivImagePreview;
    @InjectView(R.id.ivIconDelete)
    ImageView ivDeleteImage;

    /**
     * Created in onCreate. It scans this fragment's annotated fields, so every annotated view must
     * be injected before validate() is called.
     */
    Validator validator;

    /**
     * Request codes that let onActivityResult tell the upload-progress result apart from the
     * image-picker result.
     */
    static final int REQUEST_UPLOAD = 7002;
    static final int REQUEST_IMAGE_SELECT = 7001;

    @Inject
    private AwsUtil awsUtil;

    /**
     * Uri of the picked image. The preview loads this local Uri, not the uploaded avatarUrl.
     */
    Uri mUri;
    /**
     * Saved in onCreateOptionsMenu. onActivityResult and loadAvatarPreview dereference it, so they
     * depend on the menu having been created first.
     */
    Menu menu;
    /**
     * Stays null until REQUEST_UPLOAD returns a URL, and goes back to null when the preview is
     * deleted. Its value at submit time is what GroupInput receives.
     */
    String avatarUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Needed because both submit and image upload are menu actions, and without this flag
        // onCreateOptionsMenu is never called.
        setHasOptionsMenu(true);

        validator = new Validator(this);
        validator.setValidationListener(this);

        // The screen name has to be set before send so that this hit carries it.
        tracker.setScreenName("CourseAdd");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View rootView = inflater.inflate(R.layout.fragment_premium_add, container, false);
        ((RoboAppCompatActivity) getActivity()).setSupportActionBar((Toolbar) rootView.findViewById(R.id.toolbar));
        ((RoboAppCompatActivity) getActivity())
                .getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after super.onViewCreated because RoboFragment injects the @InjectView fields
        // there, and initLayout would otherwise touch null views.
        initLayout();

        Answers.getInstance()
                .logContentView(new ContentViewEvent()
                        .putContentName("Premium package add")
                        .putContentType("Premium packages")
                        .putContentId("PREMIUM_PACKAGE_ADD"));
    }

    private void initLayout() {
        // The price field's visibility follows the payment checkbox. onValidationSucceeded later
        // reads that visibility to decide whether the price is "0".
        chbPayment.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    etGroupPrice.setVisibility(View.VISIBLE);
                } else {
                    etGroupPrice.setVisibility(View.GONE);
                }
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        Ln.d("registering to eventBus");
        // Sticky registration replays a GroupAddEvent that was posted while the fragment was
        // paused, for example while the image picker was open.
        eventBus.registerSticky(this);
    }

    @Override
    public void onPause() {
        Ln.d("unregistering from eventBus");
        eventBus.unregister(this);
        super.onPause();
    }

    /**
     * greenrobot EventBus dispatches to this method by its name and GroupAddEvent parameter.
     * Removing the sticky event first stops the next onResume from redelivering it and showing the
     * dialog again.
     */
    public void onEvent(GroupAddEvent groupAddEvent) {
        eventBus.removeStickyEvent(groupAddEvent);
        // A non-null error kind means the request itself failed. Otherwise the server's API status
        // inside groupInfo decides the result.
        if (groupAddEvent.getErrorKind() != null) {

            // Unauthorized case: once the user confirms, the token is cleared, LoginActivity is
            // started and the host activity is finished, so the user cannot get back to this form.
            if (groupAddEvent.getResponseStatus() == ResponseCode.UNAUTHORIZED) {
                // remove authentication cache
                alertDialogHelper.showWarningDialog(
                        R.string.groupin_processing_error_title, R.string.groupin_authentication_error, R.string.dialog_ok,
                        new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                // remove token from cache
                                cache.remove(CacheId.AUTH_TOKEN);
                                Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
                                Ln.d("Calling startActivity to start LoginActivity");
                                startActivity(loginIntent);
                                Ln.d("Calling finish() for the parent activity");
                                getActivity().finish();
                                sweetAlertDialog.hide();
                            }
                        });
            } else {
                // Any other failure shows the generic error text combined with the event's detail
                // message.
                alertDialogHelper.showErrorDialog(R.string.groupin_processing_error_title,
                        getString(R.string.groupin_processing_error_combined, groupAddEvent.getErrorDetailMessage()),
                        R.string.dialog_ok, null);
            }
        } else {

            // check the API response status of the group creation
            if (groupAddEvent.groupInfo.getApiResponseStatus().equals("SUCCESS")) {
                // Turns the loading dialog opened in onValidationSucceeded into a success state.
                // Confirming it returns RESULT_OK to whoever started the host activity.
                alertDialogHelper.changeToSuccessfulProcessing(R.string.groupin_premium_add_title, R.string.groupin_premium_add_message_successful, R.string.dialog_ok,
                        new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                getActivity().setResult(Activity.RESULT_OK);
                                getActivity().finish();
                            }
                        });
            } else {
                // The call succeeded but the API status was something other than "SUCCESS", so the
                // same dialog is switched to a failure state.
                alertDialogHelper.changeToFailedProcessing(R.string.groupin_premium_add_title, R.string.groupin_processing_error, R.string.dialog_ok);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results and results without data are ignored. A cancelled upload screen
        // therefore leaves the preview hidden and avatarUrl unchanged.
        if (resultCode == Activity.RESULT_OK && data != null) {
            switch (requestCode) {
                case REQUEST_IMAGE_SELECT:
                    // intent.getData() contains the selected file Uri
                    mUri = data.getData();

                    // The upload starts here, and the progress activity opens only once the blur
                    // snapshot is ready. Its result comes back under REQUEST_UPLOAD.
                    if (mUri != null) {
                        // start uploading the selected image
                        awsUtil.uploadFile(AwsUtil.Type.IMAGE, mUri);

                        // Launch blur effect and start 'UploadProgressBar'
                        BlurBehind.getInstance()
                                .execute(
                                        getActivity(),
                                        new OnBlurCompleteListener() {
                                            @Override
                                            public void onBlurComplete() {
                                                Intent uploadProgressBar =
                                                        new Intent(getActivity(), UploadProgressBarActivity.class);
                                                // Suppresses the transition so the progress screen
                                                // appears directly over the blurred background.
                                                uploadProgressBar.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                                startActivityForResult(uploadProgressBar, REQUEST_UPLOAD);
                                            }
                                        });
                    }
                    break;

                case REQUEST_UPLOAD:
                    // The key must match the extra that UploadProgressBarActivity puts into its
                    // result.
                    avatarUrl = data.getStringExtra("BUNDLE_AVATAR_URL");
                    // Hides the upload action so only one avatar can be attached at a time.
                    // Deleting the preview shows it again.
                    menu.findItem(R.id.menuItemUploadImage).setVisible(false);

                    loadAvatarPreview();

                    break;
            }
        }
    }

    /**
     * alpha is reset to 1 because a previous delete animation leaves the view at alpha 0.
     * MemoryPolicy.NO_STORE keeps the decoded picture out of Picasso's memory cache.
     */
    void loadAvatarPreview() {
        vAvatarPreview.setVisibility(View.VISIBLE);
        vAvatarPreview.setAlpha(1f);
        menu.findItem(R.id.menuItemUploadImage).setVisible(false);

        picasso
                .load(mUri)
                .memoryPolicy(MemoryPolicy.NO_STORE)
                .fit()
                .centerCrop()
                .into(ivImagePreview);

        ivDeleteImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Fades out over 300 ms and only then sets the view to GONE and clears the image.
                // The menu item and avatarUrl are reset at once, without waiting for the fade.
                vAvatarPreview
                        .animate()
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
                avatarUrl = null;
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_premium_add, menu);
        // Kept so image-result handling can toggle the upload item later.
        this.menu = menu;

        MenuItem mniUploadImage = menu.findItem(R.id.menuItemUploadImage);
        // Null checks guard against a menu resource that lacks one of these items.
        if (mniUploadImage != null) {
            // set the correct drawable to the action
            mniUploadImage
                    .setIcon(
                            new IconDrawable(getContext(), IoniconsIcons.ion_android_camera)
                                    .colorRes(R.color.appNavBar_accentColor)
                                    .actionBarSize());
        }
        MenuItem mniSubmit = menu.findItem(R.id.menuItemAddPremiumSubmit);
        if (mniSubmit != null) {
            // set the correct drawable to the action
            mniSubmit
                    .setIcon(
                            new IconDrawable(getContext(), IoniconsIcons.ion_android_send)
                                    .colorRes(R.color.appNavBar_accentColor)
                                    .actionBarSize());
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Defaults to true because both handled items consume the click. Anything else goes to the
        // superclass.
        boolean result = true;

        switch (item.getItemId()) {
            case R.id.menuItemAddPremiumSubmit:
                // Validation reports back through onValidationSucceeded or onValidationFailed
                // rather than through a return value.
                validator.validate();
                break;
            case R.id.menuItemUploadImage:
                // The picked content Uri comes back to onActivityResult under
                // REQUEST_IMAGE_SELECT.
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, REQUEST_IMAGE_SELECT);
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * Only the first failing rule is reported. When no access option is checked, the price is not
     * inspected at all because of the else-if.
     */
    private boolean validateForm() {
        boolean isValid = true;

        // Example: both boxes unchecked gives a warning dialog and false. With only OTP checked,
        // the form passes whatever the price text is.
        if(!chbPayment.isChecked() && !chbOtp.isChecked()) {
            isValid = false;
            alertDialogHelper.showWarningDialog(R.string.groupin_dialog_warning_add_premium_package_access_option_mandatory_title,
                    R.string.groupin_dialog_warning_add_premium_package_access_option_mandatory,
                    R.string.dialog_ok);
        }
        // A checked payment needs a price that reads as a number.
        else if (chbPayment.isChecked() && !etGroupPrice.getText().toString().matches(GroupinConstants.PRICE_PATTERN)) {
            isValid = false;
            // Shows the error on the price field itself rather than in a dialog.
            etGroupPrice.setError(getText(R.string.groupin_error_event_add_price_empty));
        }

        return isValid;
    }

    @Override
    public void onValidationSucceeded() {
        // This is the second validation stage. Nothing is sent unless both stages pass.
        if(validateForm()) {
            // Shows a loading dialog that onEvent later replaces with a success or failure state.
            alertDialogHelper.changeToLoadingIndicator();

            // Fetch input data
            GroupInput groupInput = new GroupInput();
            groupInput.setAvatarUrl(avatarUrl);
            groupInput.setGroupName(etGroupName.getText().toString());
            // Example: with payment unchecked the field is GONE, so the price is BigDecimal 0.
            // With payment checked, text that matched PRICE_PATTERN, such as "4.99", is parsed as
            // written.
            groupInput.setPrice(new BigDecimal(etGroupPrice.getVisibility() == View.GONE ? "0" : etGroupPrice.getText().toString()));

            // Fetch access types
            List<UserAccess> accessList = new ArrayList<>();
            // Both access types can be selected together. The list order is OTP first, then
            // PAYMENT.
            if(chbOtp.isChecked()) {
                accessList.add(UserAccess.OTP);
            }
            if(chbPayment.isChecked()) {
                accessList.add(UserAccess.PAYMENT);
            }
            groupInput.setAccessTypes(accessList);

            // The result of the request is handled in onEvent when a GroupAddEvent arrives.
            groupFacade.addGroup(groupInput);
        }
    }

    @Override
    public void onValidationFailed(List<ValidationError> errors) {
        // Each failed view gets one message that collates all of its failed rules. EditTexts show
        // it inline and any other view shows it as a toast.
        for (ValidationError error : errors) {
            View view = error.getView();
            String message = error.getCollatedErrorMessage(getActivity());

            // Display error messages ;)
            if (view instanceof EditText) {
                ((EditText) view).setError(message);
            } else {
                Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
            }
        }
    }
}
