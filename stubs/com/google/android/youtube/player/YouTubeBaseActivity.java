// Stand-in for the YouTube player library's base activity for player views.
package com.google.android.youtube.player;

import android.app.Activity;

public class YouTubeBaseActivity extends Activity {
}
