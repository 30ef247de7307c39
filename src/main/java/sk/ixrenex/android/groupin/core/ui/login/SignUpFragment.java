/*
 * Runs the e-mail sign-up form. It validates e-mail, name and two password fields through Saripaar
 * annotations, and calls AuthFacade.register only when validation passes and both passwords match.
 * The result arrives as a sticky RegisterEvent on the EventBus, received only between onResume and
 * onPause. Success and a duplicate e-mail both show a dialog whose button finishes the host
 * activity; other errors show a dialog and leave the form open. The form is set up only when a
 * connection is available, with a retry dialog otherwise.
 */
package sk.ixrenex.android.groupin.core.ui.login;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.Email;
import com.mobsandgeeks.saripaar.annotation.Length;
import com.mobsandgeeks.saripaar.annotation.NotEmpty;

import de.greenrobot.event.EventBus;

import java.util.List;

import nautilus.framework.mobile.android.core.cache.Cache;
import nautilus.framework.mobile.android.core.cache.persistent.Persistent;
import nautilus.framework.mobile.android.core.cache.persistent.PrivatePersistent;

import roboguice.fragment.RoboFragment;
import roboguice.inject.InjectView;
import roboguice.util.Ln;

import sk.ixrenex.android.groupin.R;
import sk.ixrenex.android.groupin.core.cache.CacheId;
import sk.ixrenex.android.groupin.core.helper.ui.AlertDialogHelper;
import sk.ixrenex.android.groupin.core.longtask.GcmRegistrationTask;
import sk.ixrenex.android.groupin.core.longtask.event.GcmRegistrationCompleteEvent;
import sk.ixrenex.android.groupin.core.longtask.event.GcmRegistrationFailedEvent;
import sk.ixrenex.android.groupin.core.network.NetworkUtil;
import sk.ixrenex.android.groupin.integration.model.LoginType;
import sk.ixrenex.android.groupin.integration.service.AuthFacade;
import sk.ixrenex.android.groupin.integration.service.event.RegisterEvent;

/**
 * The Validator reports to this fragment through onValidationSucceeded and onValidationFailed.
 */
public class SignUpFragment extends RoboFragment implements Validator.ValidationListener {

    // Layout
    @Email(messageResId = R.string.groupin_login_missing_email_validation)
    @NotEmpty(messageResId = R.string.groupin_validation_field_required)
    @InjectView(R.id.et_signup_email)
    private EditText etEmail;

    @NotEmpty(messageResId = R.string.groupin_validation_field_required)
    @InjectView(R.id.et_signup_name)
    private EditText etName;

    /**
     * Between 6 and 50 characters and not empty. Length violations use the short-password message.
     */
    @Length(min = 6, max = 50, messageResId = R.string.groupin_register_short_password_validation)
    @NotEmpty(messageResId = R.string.groupin_validation_field_required)
    @InjectView(R.id.et_signup_password)
    private EditText etPassword;

    /**
     * Carries the same rules as the first password field. Whether the two fields match is checked
     * separately in onValidationSucceeded.
     */
    @Length(min = 6, max = 50, messageResId = R.string.groupin_register_short_password_validation)
    @NotEmpty(messageResId = R.string.groupin_validation_field_required)
    @InjectView(R.id.et_signup_password_again)
    private EditText etPasswordAgain;

    @InjectView(R.id.btn_signup_create_account)
    private Button bSignup;

    @InjectView(R.id.llLoginDetails)
    private LinearLayout llLoginButtons;

    @InjectView(R.id.tvPleaseWait)
    private TextView tvPleaseWait;

    // Injected
    @Inject
    private EventBus eventBus;

    @Inject
    @Persistent
    private Cache cache;

    @Inject
    @PrivatePersistent
    private Cache privatePersistentCache;


    @Inject
    private AuthFacade authFacade;

    @Inject
    private Provider<GcmRegistrationTask> gcmRegistrationTaskProvider;

    @Inject
    private AlertDialogHelper alertDialogHelper;

    // Private fields
    private LoginType selectedLoginType;

    /**
     * Created in onCreate. It reads the annotated EditText fields of this fragment when validate()
     * runs.
     */
    private Validator validator;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Create a new Validator for this fragment.
        validator = new Validator(this);
        // The listener must be set before doSignup calls validate(), or the results would have
        // nowhere to go.
        validator.setValidationListener(this);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_email_signup, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initLayout();
    }

    /**
     * Returns false only for connectivity status 0. In that case it shows a dialog whose button
     * calls initLayout again, so setup retries until a connection exists.
     */
    private boolean checkConnection() {
        boolean isInternetConnAvail = true;
        switch (NetworkUtil.getConnectivityStatus(getActivity())) {
            case 0: // not connected
                alertDialogHelper.showErrorDialog(R.string.groupin_dialog_error_no_internet_connection_title,
                        R.string.groupin_dialog_error_no_internet_connection_message,
                        R.string.groupin_dialog_error_no_internet_connection_button, new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                initLayout();
                            }
                        });
                isInternetConnAvail = false;
                break;
            default:
                break;
        }

        return isInternetConnAvail;
    }

    private void initLayout() {
        // Without a connection the sign-up button gets no listener until a retry succeeds.
        if (checkConnection()) {
            // Prefills the e-mail from the extra_email extra of the launching intent and moves
            // focus to the password, since the e-mail is usually already known.
            if (getActivity().getIntent().getExtras() != null) {
                etEmail.setText(getActivity().getIntent().getExtras().getString("extra_email"));
                etPassword.requestFocus();
            }

            bSignup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    doSignup();
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // A sticky registration also delivers a RegisterEvent posted while the fragment was
        // paused.
        eventBus.registerSticky(this);
    }

    @Override
    public void onPause() {
        eventBus.unregister(this);
        super.onPause();
    }

    private void doSignup() {
        // Runs the annotation rules. The outcome arrives through onValidationSucceeded or
        // onValidationFailed, and only the success path sends a request.
        validator.validate();
    }

    @SuppressWarnings("unused")
    public void onEvent(final RegisterEvent registerEvent) {
        Ln.i("onEvent(RegisterEvent)");
        // Removed so that the same result is not delivered again after the next registerSticky.
        eventBus.removeStickyEvent(registerEvent);
        if (registerEvent.getErrorKind() != null) {
            if (registerEvent.getErrorResponseBody() != null) {
                // A duplicate e-mail shows a dialog whose button finishes the host activity
                // instead of leaving the form open.
                if (registerEvent.getErrorResponseBody().getApiResponseStatus().equals("ERROR_REGISTRATION_FAILURE_DUPLICATE_EMAIL")) {
                    alertDialogHelper.showErrorDialog(
                            R.string.groupin_processing_error_title,
                            getString(R.string.groupin_error_password_login_already_activated),
                            R.string.dialog_ok,
                            new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    getActivity().finish();
                                }
                            });
                }
                else {
                    alertDialogHelper.showErrorDialog(
                            R.string.groupin_processing_error_title,
                            getString(R.string.groupin_processing_error_combined, registerEvent.getErrorDetailMessage()),
                            R.string.dialog_ok,
                            null);
                }
            }
            else {
                // With no response body there is no detail message to show, so a generic
                // processing error is used.
                alertDialogHelper.showErrorDialog(
                        R.string.groupin_processing_error_title,
                        getString(R.string.groupin_processing_error),
                        R.string.dialog_ok,
                        null);
            }
        } else {
            // After a successful registration the dialog's button finishes the host activity.
            alertDialogHelper.showSuccessfulDialog(
                    R.string.groupin_dialog_success_signup_title,
                    R.string.groupin_dialog_success_signup_message,
                    R.string.dialog_ok,
                    new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            getActivity().finish();
                        }
                    });
        }
    }

    @SuppressWarnings("unused")
    public void onEvent(final GcmRegistrationCompleteEvent event) {
        eventBus.removeStickyEvent(event);
        // Stores the registration id in the persistent cache.
        cache.put(CacheId.GCM_REGISTRATION_ID, event.registrationId);
    }

    @SuppressWarnings("unused")
    public void onEvent(final GcmRegistrationFailedEvent event) {
        // Only clears the sticky event; nothing is cached.
        eventBus.removeStickyEvent(event);
    }

    @Override
    public void onValidationSucceeded() {
        // Checked only after all annotation rules pass. For example, "secret1" and "secret2" both
        // pass the length rule but fail here, so no request is sent.
        if(etPassword.getText().toString().equals(etPasswordAgain.getText().toString())) {
            // Clears a mismatch error left from an earlier attempt.
            etPasswordAgain.setError(null);
            authFacade.register(etEmail.getText().toString(), etPassword.getText().toString(), etName.getText().toString());

        } else {
            etPasswordAgain.setError(getResources().getText(R.string.groupin_validation_passwords_do_not_match));
        }
    }

    @Override
    public void onValidationFailed(List<ValidationError> errors) {
        // Each error belongs to one view, and the collated message joins every failed rule for
        // that view into one message. EditText fields show it inline; any other view gets a toast.
        for (ValidationError error : errors) {
            View view = error.getView();
            String message = error.getCollatedErrorMessage(getActivity());

            // Display error messages
            if (view instanceof EditText) {
                ((EditText) view).setError(message);
            } else {
                Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
            }
        }
    }
}
