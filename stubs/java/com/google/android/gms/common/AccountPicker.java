// Stand-in for Google Play services' AccountPicker (Google's sign-in service is not rebuilt): the
// chooser picks the one stand-in Google account of this machine at once, or cancels when a caller
// chose that.
package com.google.android.gms.common;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

public final class AccountPicker {

    public static final String STAND_IN_ACCOUNT = "google.user@example.org";
    public static final String STAND_IN_USER_ID = "3000001";

    private static volatile boolean cancel;

    /** Makes the next choices cancel (true) or pick the stand-in account (false). */
    public static void setCancel(boolean cancelChoice) {
        cancel = cancelChoice;
    }

    public static Intent newChooseAccountIntent(Account selectedAccount, ArrayList<Account> allowableAccounts,
            String[] allowableAccountTypes, boolean alwaysPromptForAccount, String descriptionOverrideText,
            String addAccountAuthTokenType, String[] addAccountRequiredFeatures, Bundle addAccountOptions) {
        // The manifest gives ChooserActivity this action.
        return new Intent("com.google.android.gms.common.account.CHOOSE_ACCOUNT");
    }

    /** The chooser screen: answers at once. */
    public static class ChooserActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (cancel) {
                setResult(RESULT_CANCELED);
            } else {
                setResult(RESULT_OK, new Intent()
                        .putExtra(AccountManager.KEY_ACCOUNT_NAME, STAND_IN_ACCOUNT)
                        .putExtra(AccountManager.KEY_ACCOUNT_TYPE, "com.google"));
            }
            finish();
        }
    }

    private AccountPicker() {}
}
