/*
 * Shows the videos of one category, named by the "source" intent extra, either as a one-column
 * list with native ads placed among the rows or as a grid, chosen by screen width. Both adapters
 * read the same videos list. LoadVideosTask empties that list on the UI thread, builds a new one
 * in the background and copies it in when done, then notifies both adapters. Except for favourites
 * and daily videos, a language spinner in the toolbar restarts the load for the chosen language.
 * onPause cancels a running load and onResume starts it again. Tapping an item opens
 * VideoPlayerActivity with the whole list and the tapped index.
 */
package com.lannodor.motivation.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.mopub.nativeads.MoPubNativeAdPositioning;
import com.mopub.nativeads.MoPubRecyclerAdapter;
import com.lannodor.motivation.R;
import com.lannodor.motivation.cards.VideoGridAdapter;
import com.lannodor.motivation.cards.VideoItem;
import com.lannodor.motivation.cards.VideoListAdapter;
import com.lannodor.motivation.utility.AppUtility;
import com.lannodor.motivation.utility.Languages;
import com.lannodor.motivation.utility.PreferenceHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;

public class CommonVideoActivity extends AppCompatActivity
{
    private ProgressBar progressBar;
    private TextView noFavouriteText;
    private ImageView cloudOffIcon;
    private ArrayList<VideoItem> videos = new ArrayList<>();
    private RecyclerView recyclerView;
    private GridView gridView;
    private String source;

    private MoPubRecyclerAdapter adRecyclerAdapter;
    private AsyncTask<Void, Void, Void> loadTask;

    /**
     * Only one of the two views shows the shared list: wider than 650dp shows the grid, anything
     * else shows the recycler. For example, 700dp shows the grid, and exactly 650dp still shows
     * the recycler because the test is strict. INVISIBLE, not GONE, keeps the hidden view's layout
     * space.
     */
    private void updateListVisibility()
    {
        Configuration configuration = getResources().getConfiguration();
        int screenWidthDp = configuration.screenWidthDp;
        if(screenWidthDp > 650) {
            gridView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.INVISIBLE);
        }
        else {
            recyclerView.setVisibility(View.VISIBLE);
            gridView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Shows a "no network connection available" message if no network is accessible.
     */
    private void checkConnection()
    {
        // When online, only the cloud icon is hidden. When offline, an indefinite snackbar with a
        // retry action is shown.
        if (AppUtility.isNetworkAvailable(this)) {
            cloudOffIcon.setVisibility(View.INVISIBLE);
        } else{
            View container = findViewById(android.R.id.content);
            // Favourites never get the offline icon, only the snackbar.
            if(!source.equals(getResources().getString(R.string.my_favourite_videos))) {
                cloudOffIcon.setVisibility(View.VISIBLE);
            }
            Snackbar snackbar = Snackbar.make(container, getString(R.string.no_connection), Snackbar.LENGTH_INDEFINITE).setAction(getString(R.string.retry), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Retry finishes this instance and starts a new one from the same intent, so
                    // the source extra carries over and onCreate runs the load again.
                    finish();
                    startActivity(getIntent());
                }
            });
            snackbar.setActionTextColor(getResources().getColor(R.color.colorTemp1));
            snackbar.show();
        }
    }

    /**
     * Each language choice or resume creates a new task. Only one task is kept in loadTask, and
     * the earlier one is cancelled first.
     */
    private class LoadVideosTask extends AsyncTask<Void, Void, Void>
    {
        /**
         * Kept so onResume can restart a cancelled load with the same language.
         */
        private final String languageCode;
        /**
         * Filled by this task and copied into videos in onPostExecute, so the adapters never see a
         * list being built off the UI thread, nor one that an older task is still filling.
         */
        private ArrayList<VideoItem> loadedVideos = new ArrayList<>();
        /**
         * Both adapters are read from the views in onPreExecute, which runs on the UI thread.
         */
        private MoPubRecyclerAdapter adapter;
        private VideoGridAdapter gridAdapter;

        public LoadVideosTask(String languageCode)
        {
            this.languageCode = languageCode;
        }

        @Override
        protected Void doInBackground(Void... params)
        {
            loadVideos();
            return null;
        }

        private void loadVideos()
        {
            // Logs an analytics event whose attribute joins "Videos", the language code and the
            // source with hyphens.
            Answers.getInstance().logCustom(new CustomEvent(getString(R.string.user_clicked))
                    .putCustomAttribute(getString(R.string.activity), "Videos" + "-" + languageCode + "-" + source));

            // The favourite set goes to the two category loaders. The favourites branch does not
            // use it.
            HashSet<String> favoriteImages = PreferenceHelper.getFavoriteVideos(CommonVideoActivity.this);
            // The source string picks the loader. A source that matches no branch leaves
            // loadedVideos empty, so the screen ends with an empty list.
            if(source.equals(getString(R.string.my_favourite_videos))){
                loadedVideos = AppUtility.loadSavedVideos(CommonVideoActivity.this);
            }
            else if(source.equals(getString(R.string.daily_motivational_videos))) {
                // Passes the count from getDmvCount minus one, so a count of 5 is passed as 4.
                int DmvCount = AppUtility.getDmvCount(CommonVideoActivity.this) - 1;

                // remove new lines from source
                String localSource = source.replace("\n", "");
                // Only this lookup uses the stripped source. The title and the comparisons keep
                // the original string.
                loadedVideos = AppUtility.loadImageInfoListFrom(CommonVideoActivity.this, localSource, languageCode, favoriteImages, DmvCount);
            }
            else if(source.equals(getString(R.string.success_stories)) || source.equals(getString(R.string.life)) || source.equals(getString(R.string.business)) || source.equals(getString(R.string.health_and_fitness))
                    || source.equals(getString(R.string.study)) || source.equals(getString(R.string.sport)) || source.equals(getString(R.string.songs))) {
                // The seven fixed categories share one loader, which is given the source
                // unchanged.
                loadedVideos = AppUtility.loadImageInfoList(CommonVideoActivity.this, source, languageCode, favoriteImages);
            }
        }

        @Override
        protected void onPreExecute()
        {
            // onPreExecute runs on the calling thread before the background work starts. Clearing
            // both lists and notifying here means neither view shows the previous language's rows
            // while the new ones load.
            progressBar.setVisibility(View.VISIBLE);
            // These casts rely on the adapters set in onCreate: the MoPub wrapper on the recycler
            // and VideoGridAdapter on the grid.
            adapter = (MoPubRecyclerAdapter) recyclerView.getAdapter();
            gridAdapter = (VideoGridAdapter) gridView.getAdapter();

            videos.clear();
            loadedVideos.clear();

            adapter.notifyDataSetChanged();
            gridAdapter.notifyDataSetChanged();
        }

        protected void onPostExecute(Void result)
        {
            // This runs on the UI thread, so videos only changes on the thread the adapters read
            // it from.
            videos.addAll(loadedVideos);

            adapter.notifyDataSetChanged();
            gridAdapter.notifyDataSetChanged();

            progressBar.setVisibility(View.GONE);

            // An empty favourites result shows the hint text instead of the connection check. Any
            // other outcome, including an empty category, goes to checkConnection.
            if(videos.size() == 0 && source.equals(getResources().getString(R.string.my_favourite_videos))) {
                noFavouriteText.setVisibility(View.VISIBLE);
            }
            else {
                checkConnection();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

        // After a rotation or resize, both the visible view and the grid column width are worked
        // out again from the new screen width.
        updateListVisibility();
        // The width comes from the current screenWidthDp and display density, with 26 as the third
        // argument, the same call as in onCreate.
        int itemWidth = AppUtility.calculateItemWidth(getResources().getConfiguration().screenWidthDp, getResources().getDisplayMetrics().density, 26);
        gridView.setColumnWidth(itemWidth);

        int orientation = newConfig.orientation;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_video_activity_layout);

        // Computed once here so the grid's first layout matches what onConfigurationChanged would
        // set.
        int itemWidth = AppUtility.calculateItemWidth(getResources().getConfiguration().screenWidthDp, getResources().getDisplayMetrics().density, 26);

        cloudOffIcon = (ImageView)findViewById(R.id.common_video_cloud_off);

        Intent intent    = getIntent();
        // Every later check calls source.equals, so the starting intent must carry this extra.
        source = intent.getStringExtra("source");
        Toolbar toolbar    = (Toolbar)findViewById(R.id.common_video_toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setTitle(source);

        progressBar = (ProgressBar)findViewById(R.id.common_image_progress_bar);

        recyclerView = (RecyclerView)findViewById(R.id.common_video_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        gridView = (GridView)findViewById(R.id.common_video_list_grid_view);
        gridView.setColumnWidth(itemWidth);

        View.OnClickListener clickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The recycler's positions count ad rows as well. getOriginalPosition maps the
                // tapped row back to its index in videos. For example, with one ad above the third
                // video, adapter position 3 becomes 2.
                int position     = recyclerView.getChildAdapterPosition(v);
                Intent intent = new Intent(CommonVideoActivity.this, VideoPlayerActivity.class);
                // The whole list travels as a Serializable extra, so VideoItem must be
                // serializable.
                intent.putExtra("videoInfos", videos);
                intent.putExtra("videoPosition", adRecyclerAdapter.getOriginalPosition(position));
                // The player always gets the daily-videos source string, whatever this screen's
                // source is.
                intent.putExtra("source", getResources().getString(R.string.daily_motivational_videos));
                startActivity(intent);
            }
        };

        AppUtility.fillPlaceholders(videos);

        // Create our recycler adapter using the list of objects and our click listener
        VideoListAdapter videoListAdapter = new VideoListAdapter(CommonVideoActivity.this, videos, clickListener);

        // Wrap the recycler adapter in a MoPubRecyclerAdapter. This handles all of the ad positioning logic.
        adRecyclerAdapter = new MoPubRecyclerAdapter(CommonVideoActivity.this, videoListAdapter, new MoPubNativeAdPositioning.MoPubServerPositioning());

        // The native ad renderer is registered before the adapter is bound and ads are requested.
        AppUtility.setupNativeAdRenderer(adRecyclerAdapter);

        // Bind the MoPubRecyclerAdapter to the RecyclerView.
        recyclerView.setAdapter(adRecyclerAdapter);
        // Requests native ads for the configured unit. Their slots come from server positioning,
        // not from fixed positions in code.
        adRecyclerAdapter.loadAds(getString(R.string.mopub_ad_unit_native_1));

        // The grid adapter wraps the same videos list, so the task's notify calls refresh both
        // views.
        gridView.setAdapter(new VideoGridAdapter(this, videos));

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                Intent intent = new Intent(CommonVideoActivity.this, VideoPlayerActivity.class);
                intent.putExtra("videoInfos", videos);
                // The grid has no ad rows, so its position indexes videos directly.
                intent.putExtra("videoPosition", position);
                intent.putExtra("source", getResources().getString(R.string.daily_motivational_videos));
                startActivity(intent);
            }
        });

        noFavouriteText = (TextView)findViewById(R.id.common_video_no_favourite);
        // noFavouriteText is looked up first because onPostExecute reads it. The first load uses
        // the first language name. The thread pool executor lets the load run alongside other
        // AsyncTasks instead of queuing behind them.
        loadTask = new LoadVideosTask(Languages.LANGUAGE_NAMES[0]).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        updateListVisibility();
    }

    @Override
    public boolean onSupportNavigateUp()
    {
        // The toolbar's up arrow behaves exactly like Back.
        onBackPressed();
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        super.onCreateOptionsMenu(menu);
        // Favourites and daily videos get no language spinner. Returning true still shows the
        // menu, which is empty.
        if(source.equals(getString(R.string.my_favourite_videos)) || source.equals(getString(R.string.daily_motivational_videos))) {
            return true;
        }
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.language_spinner_menu, menu);

        MenuItem spinnerItem   = menu.findItem(R.id.spinner);
        Spinner languageSpinner = (Spinner) spinnerItem.getActionView();

        ArrayAdapter<CharSequence> languageAdapter = ArrayAdapter.createFromResource(this, R.array.language_array, R.layout.language_spinner_item);
        languageAdapter.setDropDownViewResource(R.layout.language_spinner_dropdown_item);

        languageSpinner.setAdapter(languageAdapter);
        // Selects the first language without animation, to match the language used by the load in
        // onCreate.
        languageSpinner.setSelection(0, false);
        languageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View itemView, int position, long id) {
                // position indexes Languages.LANGUAGE_NAMES, so that array must follow the order
                // of R.array.language_array. The load of the language before is cancelled, so
                // its result never reaches the lists.
                loadTask.cancel(true);
                // The new task's onPreExecute runs here on the UI thread, so the lists clear right
                // away.
                loadTask = new LoadVideosTask(Languages.LANGUAGE_NAMES[position]).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        return true;
    }

    @Override
    protected void onDestroy()
    {
        if(adRecyclerAdapter != null){
            // Releases the ad adapter's resources before the activity itself is torn down.
            adRecyclerAdapter.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // Cancel the loading task since the activity is no longer in the foreground.
        if(loadTask != null && !loadTask.isCancelled()) {
            // With cancel(true), onPostExecute is not run for this task, so its results are never
            // copied into videos; onResume starts the load again.
            loadTask.cancel(true);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // A load that onPause cancelled before it delivered (the progress bar still shows) starts
        // again for the same language.
        if(loadTask.isCancelled() && progressBar.getVisibility() == View.VISIBLE) {
            // The cancelled task is cast back to LoadVideosTask to read its language.
            loadTask = new LoadVideosTask(((LoadVideosTask) loadTask).languageCode).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }
}
