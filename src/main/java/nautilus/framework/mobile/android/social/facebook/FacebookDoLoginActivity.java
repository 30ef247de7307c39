/*
 * Runs the Facebook SDK login with no screen of its own and returns the outcome to the caller as
 * the activity result. onCreate initialises the SDK, creates the callback manager, registers a
 * callback on the shared LoginManager and only then starts the login. The SDK's login screen
 * answers through onActivityResult, which must pass its data to the callback manager for the
 * callback to fire. Each callback path ends in finishWith, which sets the result and closes the
 * activity.
 */
package nautilus.framework.mobile.android.social.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.ArrayList;
import java.util.List;

import roboguice.util.Ln;

/**
 * Headless activity that signs in with Facebook and returns, always with RESULT_OK, EXTRA_RESULT
 * (RESULT_SUCCESS or RESULT_FAILURE) and on success the access token and the Facebook user id.
 */
public class FacebookDoLoginActivity extends Activity {

    /**
     * Boolean extra read from the starting intent; when true, the email read permission is asked
     * for besides public_profile.
     */
    public static final String EXTRA_PERMISSION_EMAIL = "extra_permission_email";
    public static final String EXTRA_RESULT = "extra_result";
    public static final String EXTRA_RESULT_ACCESS_TOKEN = "extra_result_access_token";
    public static final String EXTRA_RESULT_FACEBOOK_ID = "extra_result_facebook_id";

    /**
     * These codes travel in the EXTRA_RESULT extra, not as the activity result code, so callers
     * must read the extra to learn the outcome.
     */
    public static final int RESULT_FAILURE = -1;
    public static final int RESULT_SUCCESS = 0;

    /**
     * Created in onCreate before the login starts; onActivityResult depends on it to route the
     * login screen's answer to the registered callback.
     */
    CallbackManager callbackManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FacebookSdk.sdkInitialize(getApplicationContext());
        callbackManager = CallbackManager.Factory.create();

        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                AccessToken accessToken = loginResult.getAccessToken();
                Intent returnIntent = new Intent();
                returnIntent.putExtra(EXTRA_RESULT, RESULT_SUCCESS);
                // The token string and the user id both come from the same access token granted by
                // this login.
                returnIntent.putExtra(EXTRA_RESULT_ACCESS_TOKEN, accessToken.getToken());
                returnIntent.putExtra(EXTRA_RESULT_FACEBOOK_ID, accessToken.getUserId());
                finishWith(returnIntent);
            }

            @Override
            public void onCancel() {
                // A cancelled login is reported the same way as an error; the caller cannot tell
                // them apart.
                finishWith(new Intent().putExtra(EXTRA_RESULT, RESULT_FAILURE));
            }

            @Override
            public void onError(FacebookException exception) {
                // The exception is only logged; the caller receives just RESULT_FAILURE.
                Ln.e(exception);
                finishWith(new Intent().putExtra(EXTRA_RESULT, RESULT_FAILURE));
            }
        });

        List<String> permissions = new ArrayList<>();
        permissions.add("public_profile");
        // Absent extra defaults to false, so only public_profile is requested.
        if (getIntent().getBooleanExtra(EXTRA_PERMISSION_EMAIL, false)) {
            permissions.add("email");
        }
        LoginManager.getInstance().logInWithReadPermissions(this, permissions);
    }

    private void finishWith(Intent returnIntent) {
        // The activity result code is always RESULT_OK here; setResult must come before finish for
        // the caller to receive the intent.
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the login screen's result to the callback manager.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
