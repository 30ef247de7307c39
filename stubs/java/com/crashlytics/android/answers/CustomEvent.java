// Stand-in for Crashlytics Answers (not served here).
package com.crashlytics.android.answers;

public class CustomEvent extends AnswersEvent<CustomEvent> {

    public CustomEvent(String name) {
        put("name", name);
    }
}
