// Stand-in for the YouTube player library's player interface, with the members the app calls.
package com.google.android.youtube.player;

import java.util.List;

public interface YouTubePlayer {
    /** A player option the app turns off; the stand-in shows nothing, so it changes nothing. */
    void a(boolean enabled);

    /** A player option the app turns off; the stand-in shows nothing, so it changes nothing. */
    void b(boolean enabled);

    /** Cues a list of video ids, to start at startIndex, startTimeMillis into that video. */
    void cueVideos(List<String> videoIds, int startIndex, int startTimeMillis);

    /** Plays. */
    void play();

    interface Provider {
    }

    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }
}
