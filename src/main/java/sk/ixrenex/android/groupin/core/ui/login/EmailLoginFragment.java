/*
 * Runs the email and password login screen. The field rules come from the annotations on the two
 * EditTexts: the login button runs the Validator, and only a passing result calls
 * authFacade.passwordLogin. Results return as EventBus events, which the fragment receives only
 * between onResume and onPause. Each handler removes its sticky event so it is handled once. A
 * successful login fills the persistent caches and opens AppMainActivity in a cleared task, while
 * sign-up and a password-reset dialog are also offered once the connectivity check passes.
 */
package sk.ixrenex.android.groupin.core.ui.login;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.crashlytics.android.answers.Answers;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.Email;
import com.mobsandgeeks.saripaar.annotation.NotEmpty;

import de.greenrobot.event.EventBus;

import java.util.List;

import nautilus.framework.mobile.android.core.cache.Cache;
import nautilus.framework.mobile.android.core.cache.persistent.Persistent;
import nautilus.framework.mobile.android.core.cache.persistent.PrivatePersistent;

import org.apache.commons.lang3.StringUtils;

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
import sk.ixrenex.android.groupin.core.ui.main.AppMainActivity;
import sk.ixrenex.android.groupin.integration.model.LoginType;
import sk.ixrenex.android.groupin.integration.service.AuthFacade;
import sk.ixrenex.android.groupin.integration.service.event.LoginEvent;
import sk.ixrenex.android.groupin.integration.service.event.RequestPasswordChangeEvent;

public class EmailLoginFragment extends RoboFragment implements Validator.ValidationListener {

	@Inject
	private EventBus eventBus;

	@Inject
	private Provider<GcmRegistrationTask> gcmRegistrationTaskProvider;
	@Inject
	private AuthFacade authFacade;
	@Inject
	@Persistent
	private Cache cache;
	/**
	 * Holds the typed email and password, the role and the points balance; the rest of the login
	 * data goes to the Persistent cache.
	 */
	@Inject
	@PrivatePersistent
	private Cache privatePersistentCache;

	/**
	 * When null, a successful login records EMAIL as the user's login type.
	 */
	private LoginType cachedLoginType;
	@Inject
	private AlertDialogHelper alertDialogHelper;

	@InjectView(R.id.llLoginDetails)
	private LinearLayout llLoginButtons;

	@InjectView(R.id.tvPleaseWait)
	private TextView tvPleaseWait;

	@InjectView(R.id.btn_email_login)
	private Button bLogin;

	@InjectView(R.id.btn_email_signup)
	private Button bSignup;

	@InjectView(R.id.btn_email_forgot)
	private Button bForgot;

	/**
	 * Must be non-empty and email-shaped for validation to pass; its text also pre-fills the
	 * sign-up screen and the reset dialog.
	 */
	@Email(messageResId = R.string.groupin_login_missing_email_validation)
	@NotEmpty(messageResId = R.string.groupin_validation_field_required)
	@InjectView(R.id.et_login_email)
	private EditText etEmail;

	@NotEmpty(messageResId = R.string.groupin_validation_field_required)
	@InjectView(R.id.et_login_password)
	private EditText etPassword;

	private Validator validator;
	

	private LoginType selectedLoginType;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Create a new Validator using the Fragment
		validator = new Validator(this);
		// The fragment itself receives the outcome of each validate() call through
		// onValidationSucceeded or onValidationFailed.
		validator.setValidationListener(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		return inflater.inflate(R.layout.fragment_email_login, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Must follow super.onViewCreated, where RoboFragment binds the @InjectView fields that
		// initLayout uses.
		initLayout();
	}

	private boolean checkConnection() {
		// A connectivity status of 0 shows an error dialog and returns false, and any other status
		// returns true. The dialog's button calls initLayout, which checks again, so the user can
		// retry.
		switch (NetworkUtil.getConnectivityStatus(getActivity())) {
		case 0:
			alertDialogHelper.showErrorDialog(R.string.groupin_dialog_error_no_internet_connection_title,
					R.string.groupin_dialog_error_no_internet_connection_message,
					R.string.groupin_dialog_error_no_internet_connection_button,
					new SweetAlertDialog.OnSweetClickListener() {
						@Override
						public void onClick(SweetAlertDialog sweetAlertDialog) {
							initLayout();
						}} );
			return false;
		default:
			return true;
		}
	}

	private void initLayout() {
		// If the check fails, no click listeners are set, and the three buttons do nothing until a
		// later initLayout call passes.
		if (checkConnection()) {
			bLogin.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					doEmailLogin();
				}
			});
			bSignup.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					doEmailSignup();
				}
			});
			bForgot.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selectedLoginType = LoginType.EMAIL;
					doForgotEmail();
				}
			});
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Sticky registration also delivers a result event posted while the fragment was paused,
		// for example a login that finished in the background.
		eventBus.registerSticky(this);
	}

	@Override
	public void onPause() {
		// Events posted after this stay sticky on the bus and reach the fragment at the next
		// onResume.
		eventBus.unregister(this);
		super.onPause();
	}

	private void doEmailLogin() {
		// The login request itself is sent only from onValidationSucceeded.
		validator.validate();
	}

	private void doEmailSignup() {
		Intent intent = new Intent(getActivity(), SignUpActivity.class);
		// The email is passed as extra_email only when isNotBlank holds, so null, empty or
		// whitespace-only text such as "  " is left out.
		if (etEmail.getText() != null
				&& StringUtils.isNotBlank(etEmail.getText().toString())) {
			intent.putExtra("extra_email", etEmail.getText()
					.toString());
		}
		startActivity(intent);
	}

	private void doForgotEmail() {

		final EditText etResetEmail = new EditText(getActivity());
		etResetEmail.setText(etEmail.getText());
		etResetEmail.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		etResetEmail.setHint(R.string.groupin_login_register_email_hint);

		// The builder's positive listener does nothing; the real handler is installed on the
		// button after show().
		final AlertDialog dialog = new AlertDialog.Builder(getActivity())
				.setTitle(R.string.groupin_login_reset_password_title)
				.setMessage(R.string.groupin_login_reset_password_text)
				.setView(etResetEmail)
				.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialogInterface,
									int i) {
							}
						})
				.setNegativeButton(android.R.string.cancel, null).create();

		// show() must run first, because getButton returns the button only once the dialog has
		// been created.
		dialog.show();
		// Replace the positive button handler so the dialog stays open on invalid input
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Only text matching Patterns.EMAIL_ADDRESS sends the request and closes
						// the dialog; any other text sets an error on the field.
						if (Patterns.EMAIL_ADDRESS.matcher(
								etResetEmail.getText().toString()).matches()) {
							doResetPassword(etResetEmail.getText().toString());
							dialog.dismiss();
						} else {
							etResetEmail.setError(getResources().getString(
									R.string.groupin_login_missing_email_validation));
						}
					}
				});
	}

	private void doResetPassword(String resetEmail) {
		// The outcome arrives later as a RequestPasswordChangeEvent.
		authFacade.requestPasswordChange(resetEmail);
	}

	public void onEvent(final LoginEvent loginEvent) {
		Ln.i("onEvent(LoginEvent) output: '%s'", loginEvent.loginOutput);
		// Removing the sticky event first keeps the same result from being handled again at the
		// next onResume.
		eventBus.removeStickyEvent(loginEvent);
		// A non-null error kind means failure. ERROR_EMAIL_OR_PASSWORD_INCORRECT and
		// ERROR_PASSWORD_LOGIN_NOT_ACTIVATED get their own messages, while any other status, or a
		// missing response body, shows the detail message inside the combined error text.
		if (loginEvent.getErrorKind() != null) {
			// Fabric login event (not successful)
			Answers.getInstance().logLogin(new com.crashlytics.android.answers.LoginEvent()
					.putMethod(LoginType.EMAIL.toString()).putSuccess(false));
			
			if (loginEvent.getErrorResponseBody() != null) {
				if (loginEvent.getErrorResponseBody().getApiResponseStatus().equals("ERROR_EMAIL_OR_PASSWORD_INCORRECT")) {
					alertDialogHelper.showErrorDialog(R.string.groupin_processing_error_title,
							getString(R.string.groupin_error_email_or_password_incorrect),
							R.string.dialog_ok, null);
				} else if (loginEvent.getErrorResponseBody().getApiResponseStatus().equals("ERROR_PASSWORD_LOGIN_NOT_ACTIVATED")) {
					alertDialogHelper.showErrorDialog(R.string.groupin_processing_error_title,
							getString(R.string.groupin_error_password_login_not_activated),
							R.string.dialog_ok, null);
				} else {
					alertDialogHelper.showErrorDialog(R.string.groupin_processing_error_title,
							getString(R.string.groupin_processing_error_combined, loginEvent.getErrorDetailMessage()),
							R.string.dialog_ok, null);
				}
			} else {
				alertDialogHelper.showErrorDialog(R.string.groupin_processing_error_title,
						getString(R.string.groupin_processing_error_combined, loginEvent.getErrorDetailMessage()),
						R.string.dialog_ok, null);
			}
		} else {
			// Fabric login event (successful)
			Answers.getInstance().logLogin(new com.crashlytics.android.answers.LoginEvent()
				.putMethod(LoginType.EMAIL.toString()).putSuccess(true));
			
			// The token, user and network data go to the Persistent cache, while the typed
			// credentials, role and points balance go to the private persistent cache.
			cache.put(CacheId.AUTH_TOKEN, loginEvent.loginOutput.getMetaData().getAuthToken());

			if (cachedLoginType == null) {
				cache.put(CacheId.USER_LOGIN_TYPE, LoginType.EMAIL);
			}

			privatePersistentCache.put(CacheId.USER_LOGIN_EMAIL, etEmail.getText().toString());
			privatePersistentCache.put(CacheId.USER_LOGIN_PASSWORD, etPassword.getText().toString());

			cache.put(CacheId.USER, loginEvent.loginOutput.getUserData());
			cache.put(CacheId.AWS_BUCKET, loginEvent.loginOutput.getNetworkData().getAwsBucket());
			cache.put(CacheId.NETWORK_URL_SLUG, loginEvent.loginOutput.getNetworkData().getUrlSlug());
			cache.put(CacheId.GAMIFICATION_REWARD_LOGIN, loginEvent.loginOutput.getNetworkData().getGamificationRewardLogin());
			cache.put(CacheId.GAMIFICATION_REWARD_SHARE, loginEvent.loginOutput.getNetworkData().getGamificationRewardShare());
			cache.put(CacheId.GAMIFICATION_REWARD_SHARE_CLICK, loginEvent.loginOutput.getNetworkData().getGamificationRewardShareClick());
			cache.put(CacheId.GAMIFICATION_REWARD_SHARE_CLICK_NEW, loginEvent.loginOutput.getNetworkData().getGamificationRewardShareClickNew());
			privatePersistentCache.put(CacheId.ROLE, loginEvent.loginOutput.getNetworkData().getUserRole());
			privatePersistentCache.put(CacheId.POINTS_BALANCE, loginEvent.loginOutput.getPointsBalance());
			
			Intent intent = new Intent(getActivity(), AppMainActivity.class);
			// NEW_TASK together with CLEAR_TASK discards the existing task, so Back from the main
			// screen does not return to login; finish() then ends the host activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TASK);
			Ln.d("Calling startActivity to start AppMainActivity");
			startActivity(intent);
			Ln.d("Calling finish() for the parent EmailLoginActivity");
			getActivity().finish();
		}
	}

	/**
	 * Consumes the reset result. Only a failure with a not-found status is logged, and no outcome
	 * changes the screen.
	 */
	public void onEvent(RequestPasswordChangeEvent event) {
		Ln.i("onEvent(RequestPasswordChangeEvent)");
		eventBus.removeStickyEvent(event);
		if (event.getErrorKind() != null) {
			if (event.getErrorResponseBody() != null) {
				if (event.getErrorResponseBody().getApiResponseStatus().equals("ERROR_NOT_FOUND")) {
					Ln.d("Could not reset password - user not found");
				}
			}
		}
	}

	public void onEvent(GcmRegistrationCompleteEvent event) {
		eventBus.removeStickyEvent(event);
		// Keeps the registration id in the Persistent cache under GCM_REGISTRATION_ID.
		cache.put(CacheId.GCM_REGISTRATION_ID, event.registrationId);
	}

	public void onEvent(GcmRegistrationFailedEvent event) {
		// A failed registration is only consumed, so it is not delivered again.
		eventBus.removeStickyEvent(event);
	}

	@Override
	public void onValidationSucceeded() {
		// Reached only when the email is non-empty and email-shaped and the password is non-empty;
		// the result returns as a LoginEvent.
		authFacade.passwordLogin(etEmail.getText().toString(),
					etPassword.getText().toString());
	}

	@Override
	public void onValidationFailed(List<ValidationError> errors) {
		// Each failed rule is shown: inline on its EditText, or as a long toast for any other
		// view.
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
