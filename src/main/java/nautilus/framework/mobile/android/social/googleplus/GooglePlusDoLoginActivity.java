package nautilus.framework.mobile.android.social.googleplus;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.common.AccountPicker;

import roboguice.util.Ln;

/**
 * Headless activity that signs in with a Google account: the user picks the account, then an
 * OAuth access token and the account's user id are fetched. Returns, always with RESULT_OK,
 * EXTRA_RESULT (RESULT_SUCCESS or RESULT_FAILURE) and on success the token and the user id.
 */
public class GooglePlusDoLoginActivity extends Activity {

    public static final String EXTRA_RESULT = "extra_result";
    public static final String EXTRA_RESULT_ACCESS_TOKEN = "extra_result_access_token";
    public static final String EXTRA_RESULT_USER_ID = "extra_result_user_id";

    public static final int RESULT_FAILURE = -1;
    public static final int RESULT_SUCCESS = 0;

    private static final int REQUEST_CODE_PICK_ACCOUNT = 1000;
    private static final String SCOPE = "oauth2:profile email";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            startActivityForResult(AccountPicker.newChooseAccountIntent(null, null,
                    new String[]{GoogleAuthUtil.GOOGLE_ACCOUNT_TYPE}, false, null, null, null, null), REQUEST_CODE_PICK_ACCOUNT);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CODE_PICK_ACCOUNT) {
            return;
        }
        if (resultCode != RESULT_OK || data == null) {
            finishWith(new Intent().putExtra(EXTRA_RESULT, RESULT_FAILURE));
            return;
        }
        final String accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
        // Fetching the token is a network call, so it runs off the main thread.
        new AsyncTask<Void, Void, Intent>() {
            @Override
            protected Intent doInBackground(Void... params) {
                try {
                    return new Intent()
                            .putExtra(EXTRA_RESULT, RESULT_SUCCESS)
                            .putExtra(EXTRA_RESULT_ACCESS_TOKEN, GoogleAuthUtil.getToken(GooglePlusDoLoginActivity.this, accountName, SCOPE))
                            .putExtra(EXTRA_RESULT_USER_ID, GoogleAuthUtil.getAccountId(GooglePlusDoLoginActivity.this, accountName));
                } catch (Exception e) {
                    Ln.e(e, "Google sign-in failed");
                    return new Intent().putExtra(EXTRA_RESULT, RESULT_FAILURE);
                }
            }

            @Override
            protected void onPostExecute(Intent result) {
                finishWith(result);
            }
        }.execute();
    }

    private void finishWith(Intent returnIntent) {
        setResult(RESULT_OK, returnIntent);
        finish();
    }
}
