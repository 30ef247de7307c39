// Stand-in for Google sign-in's GoogleAuthUtil (Google's sign-in service is not rebuilt): tokens
// and ids of the stand-in account of this machine (see common.AccountPicker).
package com.google.android.gms.auth;

import android.content.Context;

import com.google.android.gms.common.AccountPicker;

import java.io.IOException;

public final class GoogleAuthUtil {

    public static final String GOOGLE_ACCOUNT_TYPE = "com.google";
    public static final String STAND_IN_TOKEN_PREFIX = "standin-google-token:";

    public static String getToken(Context context, String accountName, String scope) throws IOException {
        checkAccount(accountName);
        return STAND_IN_TOKEN_PREFIX + AccountPicker.STAND_IN_USER_ID;
    }

    public static String getAccountId(Context context, String accountName) throws IOException {
        checkAccount(accountName);
        return AccountPicker.STAND_IN_USER_ID;
    }

    private static void checkAccount(String accountName) throws IOException {
        if (!AccountPicker.STAND_IN_ACCOUNT.equals(accountName)) {
            throw new IOException("unknown account " + accountName);
        }
    }

    private GoogleAuthUtil() {}
}
