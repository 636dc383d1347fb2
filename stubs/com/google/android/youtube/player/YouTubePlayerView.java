// Stand-in for the YouTube player view: an empty view whose player keeps the video list and logs what it plays.
package com.google.android.youtube.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class YouTubePlayerView extends FrameLayout implements YouTubePlayer.Provider {
    private final Player player = new Player();

    public YouTubePlayerView(Context context) {
        super(context);
    }

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Hands the listener the player, on the main thread. */
    public void initialize(String developerKey, final YouTubePlayer.OnInitializedListener listener) {
        // The developer key is ignored and success is always reported, with wasRestored false; the
        // real view can call onInitializationFailure instead, for example when the YouTube service
        // is unavailable.
        new Handler(Looper.getMainLooper()).post(() -> listener.onInitializationSuccess(this, player, false));
    }

    public Player getPlayer() {
        return player;
    }

    public static class Player implements YouTubePlayer {
        private List<String> videoIds = new ArrayList<>();
        private int startIndex;
        private int startTimeMillis;
        private boolean playing;

        @Override
        public void a(boolean enabled) {
        }

        @Override
        public void b(boolean enabled) {
        }

        @Override
        public void cueVideos(List<String> videoIds, int startIndex, int startTimeMillis) {
            this.videoIds = new ArrayList<>(videoIds);
            this.startIndex = startIndex;
            this.startTimeMillis = startTimeMillis;
        }

        @Override
        public void play() {
            playing = true;
            Log.i("YouTubePlayer", "Playing video " + videoIds.get(startIndex) + " (" + startIndex + " of "
                    + videoIds + ") from " + startTimeMillis + " ms");
        }

        public List<String> getVideoIds() {
            return videoIds;
        }

        public int getStartIndex() {
            return startIndex;
        }

        public int getStartTimeMillis() {
            return startTimeMillis;
        }

        public boolean isPlaying() {
            return playing;
        }
    }
}
