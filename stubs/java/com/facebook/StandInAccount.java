// Stand-in for the Facebook SDK: Facebook's servers are a sign-in service and are not rebuilt. This
// is the account of this machine that the stand-in signs in at once, and the outcome that sign-in,
// Graph requests and shares report; a caller may choose a cancel or an error for the paths that
// handle them.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

public final class StandInAccount {

    public enum Outcome { SUCCESS, CANCEL, ERROR }

    public static final String TOKEN = "standin-facebook-token";
    public static final String USER_ID = "1000001";
    public static final String EMAIL = "facebook.user@example.org";
    public static final String NAME = "Facebook User";
    public static final String PAGE_ID = "2000001";
    public static final String PAGE_NAME = "Harborview page";

    private static volatile Outcome outcome = Outcome.SUCCESS;

    public static Outcome getOutcome() {
        return outcome;
    }

    public static void setOutcome(Outcome next) {
        outcome = next;
    }

    /** Facebook answers later, on the main thread; so does the stand-in. */
    static void deliver(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }

    /** Runs the callback for the chosen outcome. */
    public static <T> void answer(final FacebookCallback<T> callback, final T result) {
        if (callback == null) {
            return;
        }
        final Outcome chosen = outcome;
        deliver(new Runnable() {
            @Override
            public void run() {
                switch (chosen) {
                    case CANCEL:
                        callback.onCancel();
                        break;
                    case ERROR:
                        callback.onError(new FacebookException("stand-in error"));
                        break;
                    default:
                        callback.onSuccess(result);
                }
            }
        });
    }

    private StandInAccount() {}
}
