// Stand-in for Crashlytics Answers (not served here): each event is accepted and logged.
package com.crashlytics.android.answers;

import android.util.Log;

public class Answers {

    private static final Answers INSTANCE = new Answers();

    public static Answers getInstance() {
        return INSTANCE;
    }

    public void logContentView(ContentViewEvent event) {
        Log.i("Answers", "content view " + event.getAttributes());
    }

    public void logCustom(CustomEvent event) {
        Log.i("Answers", "custom " + event.getAttributes());
    }

    public void logLogin(LoginEvent event) {
        Log.i("Answers", "login " + event.getAttributes());
    }
}
