/*
 * Shows videos either as a list with native ads mixed in or as a plain grid, choosing by screen
 * width, and opens the player at the tapped video. Both views read the same videos list through
 * their own adapters. Each onStart() starts a background task that clears the list and loads video
 * items with favourite flags. Back on the main thread it refills the list, refreshes both adapters
 * and shows the offline icon when there is no network. onStop() cancels the task and onDestroy()
 * releases the ad adapter.
 */
package com.lannodor.motivation.fragments;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.mopub.nativeads.MoPubNativeAdPositioning;
import com.mopub.nativeads.MoPubRecyclerAdapter;
import com.lannodor.motivation.R;
import com.lannodor.motivation.activities.VideoPlayerActivity;
import com.lannodor.motivation.cards.VideoGridAdapter;
import com.lannodor.motivation.cards.VideoItem;
import com.lannodor.motivation.cards.VideoListAdapter;
import com.lannodor.motivation.utility.AppUtility;
import com.lannodor.motivation.utility.Languages;
import com.lannodor.motivation.utility.PreferenceHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;

public class DailyVideosFragment extends Fragment {
    private RecyclerView recyclerView;

    private ImageView cloudOffIcon;
    private AsyncTask<Void, Void, Void> loadTask;
    private ProgressBar progressBar;
    private GridView gridView;
    /**
     * Filled on the background thread and copied into videos in onPostExecute; it is a field of
     * the fragment, not of the task.
     */
    private ArrayList<VideoItem> loadedVideos = new ArrayList<>();
    private MoPubRecyclerAdapter adManagerAdapter;
    /**
     * Shared by the list adapter, the grid adapter and both click handlers; it is cleared and
     * refilled, never replaced, so the adapters keep seeing it.
     */
    private ArrayList<VideoItem> videos = new ArrayList<>();


    // Wide screens show the grid, others the list
    private void updateLayoutForScreen() {

        Configuration configuration = getResources().getConfiguration();
        // Exactly 650dp still counts as narrow. INVISIBLE keeps the hidden view's layout space,
        // unlike GONE.
        if(configuration.screenWidthDp>650){

            gridView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.INVISIBLE);

        }else {

            recyclerView.setVisibility(View.VISIBLE);
            gridView.setVisibility(View.INVISIBLE);

        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_daily_videos, container, false);


        // Column width for the grid, worked out from the screen width in dp and the display
        // density.
        int itemWidth = AppUtility.calculateItemWidth(getResources().getConfiguration().screenWidthDp,getResources().getDisplayMetrics().density,26);


        cloudOffIcon = (ImageView) rootView.findViewById(R.id.daily_video_cloud_off);
        progressBar = (ProgressBar) rootView.findViewById(R.id.daily_video_progress_bar);

        View.OnClickListener videoItemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // The ad adapter inserts ad rows, so the row index differs from the index in
                // videos, and getOriginalPosition maps it back. With an ad at row 2, tapping row 3
                // opens video 2.
                int recyclerPostion = recyclerView.getChildAdapterPosition(view);
                int videoPosition = adManagerAdapter.getOriginalPosition(recyclerPostion);
                Intent intent = new Intent(getContext(), VideoPlayerActivity.class);
                intent.putExtra("videoInfos", DailyVideosFragment.this.videos);
                intent.putExtra("videoPosition", videoPosition);
                intent.putExtra("source", getResources().getString(R.string.daily_motivational_videos));
                DailyVideosFragment.this.startActivity(intent);
            }
        };



        // Runs on the list before the adapters wrap it; onPreExecute later clears it when loading
        // starts.
        AppUtility.fillPlaceholders(videos);


        VideoListAdapter videoListBaseAdapter = new VideoListAdapter(getActivity(), videos, videoItemClickListener);
        // Wraps the video adapter and places native ads at positions given by server positioning.
        adManagerAdapter = new MoPubRecyclerAdapter(getActivity(),videoListBaseAdapter,new MoPubNativeAdPositioning.MoPubServerPositioning());
        AppUtility.setupNativeAdRenderer(adManagerAdapter);


        recyclerView = (RecyclerView) rootView.findViewById(R.id.daily_video_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        recyclerView.setAdapter(adManagerAdapter);
        // Starts fetching native ads for the ad unit named in the string resource.
        adManagerAdapter.loadAds(getString(R.string.mopub_ad_unit_native_2));


        gridView = (GridView)rootView.findViewById(R.id.daily_video_list_grid_view);
        gridView.setColumnWidth(itemWidth);
        gridView.setAdapter(new VideoGridAdapter(getContext(),videos));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The grid has no ad rows, so its position is already the index into videos.
                Intent intent = new Intent(getContext(), VideoPlayerActivity.class);
                intent.putExtra("videoInfos", DailyVideosFragment.this.videos);
                intent.putExtra("videoPosition", position);
                intent.putExtra("source", getResources().getString(R.string.daily_motivational_videos));
                DailyVideosFragment.this.startActivity(intent);
            }
        });


        updateLayoutForScreen();

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The pool executor lets this task run alongside other AsyncTasks rather than waiting
        // behind them.
        loadTask = new LoadVideosTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (loadTask != null && !loadTask.isCancelled()) {
            loadTask.cancel(true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // This covers onDestroy() being called when onCreateView never created the adapter. destroy
        // releases the ad adapter's resources.
        if (adManagerAdapter != null) {
            adManagerAdapter.destroy();
        }
    }

    private class LoadVideosTask extends AsyncTask<Void, Void, Void> {
        private MoPubRecyclerAdapter recyclerAdapter;

        private VideoGridAdapter gridAdapter;

        private LoadVideosTask() {
        }

        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
            // The adapters are read back from the views, so these casts hold only while
            // onCreateView sets these adapter types.
            recyclerAdapter = (MoPubRecyclerAdapter) DailyVideosFragment.this.recyclerView.getAdapter();
            gridAdapter = (VideoGridAdapter) DailyVideosFragment.this.gridView.getAdapter();
            videos.clear();
            loadedVideos.clear();
            recyclerAdapter.notifyDataSetChanged();
            gridAdapter.notifyDataSetChanged();
        }

        @Override
        protected Void doInBackground(Void... params) {
            HashSet<String> favourites = PreferenceHelper.getFavoriteVideos(getActivity());
            int videoCount = AppUtility.getDmvCount(getActivity());


            String videoName = getString(R.string.daily_motivational_videos).replace("\n", "");
            // The video name is the section title with line breaks removed; the first language
            // entry is used, and the last index passed is one less than the video count.
            loadedVideos = AppUtility.loadImageInfoListFrom(getActivity(), videoName, Languages.LANGUAGE_NAMES[0], favourites, videoCount - 1);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            videos.addAll(loadedVideos);

            recyclerAdapter.notifyDataSetChanged();
            gridAdapter.notifyDataSetChanged();

            progressBar.setVisibility(View.GONE);
            // The offline icon is shown only when no network is available once loading ends.
            cloudOffIcon.setVisibility(AppUtility.isNetworkAvailable(getContext()) ? View.INVISIBLE : View.VISIBLE);
        }
    }
}
