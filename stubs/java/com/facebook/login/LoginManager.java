// Stand-in for the Facebook SDK (see com.facebook.StandInAccount): signs the stand-in account in at
// once, or reports the cancel or error a caller chose.
package com.facebook.login;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.StandInAccount;

import java.util.Collection;

/**
 * Answers at once, ignoring the activity, permissions and CallbackManager; the Facebook SDK
 * instead opens a login screen and answers through CallbackManager.onActivityResult.
 */
public class LoginManager {

    private static final LoginManager INSTANCE = new LoginManager();

    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        logIn();
    }

    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
        logIn();
    }

    private void logIn() {
        AccessToken token = null;
        if (StandInAccount.getOutcome() == StandInAccount.Outcome.SUCCESS) {
            token = new AccessToken(StandInAccount.TOKEN, StandInAccount.USER_ID);
            AccessToken.setCurrentAccessToken(token);
        }
        StandInAccount.answer(callback, new LoginResult(token));
    }
}
