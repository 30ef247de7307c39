/*
 * Runs a Facebook login and returns the user's managed pages to the calling activity. onCreate
 * checks the launching intent's extras: with EXTRA_GET_ACCOUNTS it registers a login callback,
 * then asks for publish permissions. A successful login triggers an asynchronous Graph request to
 * /me/accounts, whose "data" entries become FacebookPage objects. Every path ends in setResult and
 * finish, and the outcome code lives in the EXTRA_RESULT extra. The CallbackManager created in
 * onCreate must receive onActivityResult, or the login callback never fires.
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
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nautilus.framework.mobile.android.social.facebook.model.FacebookPage;

import org.json.JSONArray;
import org.json.JSONObject;

import roboguice.util.Ln;

public class FacebookHelperActivity extends Activity {

	/**
	 * Only the presence of each request key is checked, never its value.
	 */
	public static final String EXTRA_PUBLISH = "EXTRA_PUBLISH";
	public static final String EXTRA_PUBLISH_PAGES = "EXTRA_PUBLISH_PAGES";
	public static final String EXTRA_GET_ACCOUNTS = "EXTRA_GET_ACCOUNTS";
	public static final String EXTRA_RESULT_ACCOUNTS_LIST = "EXTRA_RESULT_ACCOUNTS_LIST";
    public static final String EXTRA_FAILURE_REASON = "EXTRA_FAILURE_REASON";
    public static final String EXTRA_RESULT = "extra_result";

	/**
	 * Callers compare these against the EXTRA_RESULT extra, not against the activity result code.
	 */
	public static final int RESULT_CANCELED = -2;
	public static final int RESULT_FAILURE = -1;
	public static final int RESULT_SUCCESS = 0;
	

	/**
	 * Created in onCreate and fed by onActivityResult, so it must exist before any login result
	 * arrives.
	 */
	CallbackManager callbackManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // The SDK is initialized before the CallbackManager and LoginManager are used below.
        FacebookSdk.sdkInitialize(getApplicationContext());
        callbackManager = CallbackManager.Factory.create();

		// The launching intent must carry extras; if both keys are present, the accounts request
		// wins.
		Bundle extras = getIntent().getExtras();
		if(extras.containsKey(EXTRA_GET_ACCOUNTS)) {
			handleAccountsList();
		} else 	if(extras.containsKey(EXTRA_PUBLISH)) {
			handlePublish();
		}
	}

	private void handleAccountsList() {

		// The callback is registered before the login starts, so the result returned through
		// onActivityResult has a listener.
		LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                doAccountsListRequest();
            }

            @Override
            public void onCancel() {
				Intent returnIntent = new Intent();
				returnIntent.putExtra(EXTRA_RESULT, RESULT_CANCELED);
				// A cancel is reported with result code RESULT_FAILURE, and EXTRA_RESULT tells it
				// apart as RESULT_CANCELED.
				setResult(RESULT_FAILURE, returnIntent);
				finish();
            }

            @Override
            public void onError(FacebookException exception) {
				Ln.e(exception);

				Intent returnIntent = new Intent();
				returnIntent.putExtra(EXTRA_RESULT, RESULT_FAILURE);
				returnIntent.putExtra(EXTRA_FAILURE_REASON, exception);

				setResult(RESULT_FAILURE, returnIntent);
				finish();
            }
        });

        // Login runs in a separate activity; its outcome comes back through onActivityResult and
        // then the callback above.
        LoginManager.getInstance().logInWithPublishPermissions(
				this,
                Arrays.asList("manage_pages", "publish_actions"));
	}

	private void doAccountsListRequest() {
		// Uses the token that the just-completed login made current, with no request parameters.
		GraphRequest request = new GraphRequest(
			AccessToken.getCurrentAccessToken(),
			"/me/accounts",
			null,
			HttpMethod.GET,
			new GraphRequest.Callback() {
				public void onCompleted(GraphResponse response) {

					if(response.getError() != null) {
						Ln.e(response.getError().getException());

						Intent returnIntent = new Intent();
						returnIntent.putExtra(EXTRA_RESULT, RESULT_FAILURE);
						returnIntent.putExtra(EXTRA_FAILURE_REASON, response.getError().getException());

						setResult(RESULT_FAILURE, returnIntent);
						finish();
					} else {

						Intent returnIntent = new Intent();

						try {
							ArrayList<FacebookPage> facebookPages = new ArrayList<FacebookPage>();

							// A missing key or a non-string value throws, and the whole list is
							// dropped. The catch sets EXTRA_RESULT to failure, with the exception as
							// the failure reason.
							JSONArray jsonArray = response.getJSONObject().getJSONArray("data");
							for(int i = 0 ; i < jsonArray.length() ; i++) {
								JSONObject jsonObject = jsonArray.getJSONObject(i);
								FacebookPage facebookPage = new FacebookPage();
								facebookPage.setId((String) jsonObject.get("id"));
								facebookPage.setName((String) jsonObject.get("name"));
								facebookPage.setCategory((String) jsonObject.get("category"));
								facebookPage.setAccessToken((String) jsonObject.get("access_token"));

								JSONArray permsArray = jsonObject.getJSONArray("perms");
								List<String> perms = new ArrayList<String>();
								// Each permission is read as a string and stored as that page's
								// list.
								for(int j = 0 ; j < permsArray.length() ; j++) {
									perms.add(permsArray.getString(j));
								}
								facebookPage.setPerms(perms);

								facebookPages.add(facebookPage);
							}

							// The page list is attached only after every entry parsed; a partial
							// list is never returned.
							returnIntent.putParcelableArrayListExtra(EXTRA_RESULT_ACCOUNTS_LIST , facebookPages);
							returnIntent.putExtra(EXTRA_RESULT, RESULT_SUCCESS);
						} catch(Exception e) {
							Ln.e(e);
							returnIntent.putExtra(EXTRA_RESULT, RESULT_FAILURE);
							returnIntent.putExtra(EXTRA_FAILURE_REASON, e);
						}
						// The result code here is always RESULT_FAILURE, so success can only be
						// detected from EXTRA_RESULT.
						setResult(RESULT_FAILURE, returnIntent);
						finish();
					}
				}
			});
		// Returns at once; the activity stays open until the callback calls finish.
		request.executeAsync();
	}

	private void handlePublish() {
	}

	private void doUserLogin() {
	}



	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwarding to the CallbackManager is what dispatches the login outcome to the registered
		// FacebookCallback.
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}
}
