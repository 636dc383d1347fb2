// Stand-in for Answers: writes each event with its attributes to the log.
package com.crashlytics.android.answers;

import android.util.Log;

public class Answers {
    private static final Answers INSTANCE = new Answers();

    public static Answers getInstance() {
        return INSTANCE;
    }

    public void logCustom(CustomEvent event) {
        Log.i("Answers", "Event: " + event);
    }

    /** Logs a content view event. */
    public void logContentView(ContentViewEvent event) {
        Log.i("Answers", "Event: " + event);
    }
}
