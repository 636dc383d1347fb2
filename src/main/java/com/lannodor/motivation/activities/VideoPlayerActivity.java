/*
 * Plays the list of YouTube videos passed in through the intent, starting at a given position, and
 * logs that view to Answers. onCreate reads the extras into fields before it calls
 * initYouTubePlayer, whose success callback reads them. An interstitial ad is loaded in onCreate,
 * may be shown on back press, and is released in onDestroy.
 */
package com.lannodor.motivation.activities;

import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.mopub.mobileads.MoPubInterstitial;
import com.lannodor.motivation.R;
import com.lannodor.motivation.cards.VideoItem;
import com.lannodor.motivation.utility.AppUtility;
import com.lannodor.motivation.utility.PreferenceHelper;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;

public class VideoPlayerActivity extends YouTubeBaseActivity {
    private YouTubePlayer youTubePlayer;
    private String source;
    private MoPubInterstitial interstitialAd;
    /**
     * Videos from the "videoInfos" extra; their order defines the playlist, and videoPosition
     * indexes into it.
     */
    ArrayList<VideoItem> videoInfos;
    private int videoPosition;

    private void initYouTubePlayer() {
        YouTubePlayerView youTubeView = (YouTubePlayerView) findViewById(R.id.player);
        youTubeView.initialize(getString(R.string.youtube_developer_key), new YouTubePlayer.OnInitializedListener() {
            @Override
            public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult errorReason) {
                // A recoverable error gets the YouTube library's own error dialog, with request
                // code 1; any other error only shows a toast.
                if (errorReason.isUserRecoverableError()) {
                    errorReason.getErrorDialog(VideoPlayerActivity.this, 1).show();
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.error_player), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, final boolean wasRestored) {
                Log.i("VideoPlayerActivity", "YouTube Player onInitializationSuccess");

                // A restored player already holds its queue, so the list is cued and the view is
                // logged only on a fresh start.
                if (!wasRestored) {
                    youTubePlayer = player;
                    youTubePlayer.a(false);
                    youTubePlayer.b(false);
                    // Source ids are collected in the same order as videoInfos, so videoPosition
                    // picks the same video in both: with three videos and position 2, the third id
                    // is cued and starts at 0 ms.
                    ArrayList<String> sourceIds = new ArrayList<>();
                    for (VideoItem videoItem : videoInfos) {
                        sourceIds.add(videoItem.getSourceId());
                    }
                    VideoItem currentVideo = videoInfos.get(videoPosition);
                    youTubePlayer.cueVideos(sourceIds, videoPosition, 0);
                    youTubePlayer.play();
                    //Log YouTube Video AE
                    Answers.getInstance()
                            .logContentView(new ContentViewEvent()
                                    .putContentName(getString(R.string.video_played))
                                    .putContentType(source)
                                    .putContentId(currentVideo.getSourceId())
                                    .putCustomAttribute(getString(R.string.video_name), currentVideo.getName())
                            );
                }
            }

        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The ad appears only after the back press has been handled, and only if it has loaded and
        // AppUtility.shouldRefreshImageInfos returns true; the shown time is saved before the ad
        // is displayed.
        if (interstitialAd.isReady() && AppUtility.shouldRefreshImageInfos(this)) {
            PreferenceHelper.saveInterstitialAdShownTime(this);
            interstitialAd.show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fresco and Crashlytics are set up only when they have not already been initialized.
        if (!Fresco.hasBeenInitialized()) {
            Fresco.initialize(this);
        }
        if (!Fabric.isInitialized()) {
            Fabric.with(this, new Crashlytics());
        }
        setContentView(R.layout.video_player_activity);
        // videoInfos must be present, because the player callback reads it; videoPosition defaults
        // to 0, and source may be null.
        videoInfos = (ArrayList) getIntent().getSerializableExtra("videoInfos");
        videoPosition = getIntent().getIntExtra("videoPosition", 0);
        source = getIntent().getStringExtra("source");
        initYouTubePlayer();
        //Initialize mopub ad
        interstitialAd = new MoPubInterstitial(this, getString(R.string.mopub_ad_unit_interstitial));
        interstitialAd.load();
    }

    @Override
    protected void onDestroy() {
        // Releases the interstitial loaded in onCreate.
        interstitialAd.destroy();
        super.onDestroy();
    }
}
