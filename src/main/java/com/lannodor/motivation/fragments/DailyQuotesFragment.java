/*
 * Shows a grid of image cards and opens the full-screen viewer at the tapped card. Each onStart()
 * runs a background task that clears the shared list and builds daily and base image items with
 * favourite flags. The task shuffles them, puts the newest daily item first and hands the result
 * to the adapter on the main thread; onStop() cancels it. The images list and the favourites set
 * are shared by the task, the adapter and the click handler.
 */
package com.lannodor.motivation.fragments;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ProgressBar;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.lannodor.motivation.R;
import com.lannodor.motivation.activities.CommonImageActivity;
import com.lannodor.motivation.cards.ImageCardAdapter;
import com.lannodor.motivation.cards.ImageItem;
import com.lannodor.motivation.utility.AppUtility;
import com.lannodor.motivation.utility.PreferenceHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;

/**
 * Grid of daily and base images. The list is rebuilt every time onStart() runs.
 */
public class DailyQuotesFragment extends Fragment {

    private ProgressBar progressBar;
    /**
     * Replaced on the background thread by the saved favourites; the click handler passes whatever
     * set is held at tap time.
     */
    private HashSet<String> favourites = new HashSet<String>();
    private GridView gridView;
    /**
     * The same list object is handed to the adapter, so it is only cleared and refilled, never
     * replaced.
     */
    private ArrayList<ImageItem> images = new ArrayList<ImageItem>();
    private ImageCardAdapter imageAdapter;
    private FirebaseRemoteConfig remoteConfig;
    /**
     * Kept so onStop() can cancel the load started by the last onStart().
     */
    private AsyncTask<Void, Void, Void> loadTask;

    public DailyQuotesFragment() {
        this.remoteConfig = FirebaseRemoteConfig.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_daily_quotes, container, false);

        progressBar = (ProgressBar) rootView.findViewById(R.id.daily_image_list_progress_bar);
        final int columnWidth = AppUtility.getColumnWidthPx(getActivity());
        final int cardHeight = AppUtility.asInt(columnWidth);
        gridView = (GridView) rootView.findViewById(R.id.daily_image_list_grid_view);
        gridView.setColumnWidth(columnWidth);
        imageAdapter = new ImageCardAdapter(getContext(), images, cardHeight);
        gridView.setAdapter(imageAdapter);
        gridView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View v, int i, long l) {
                // The whole list, the favourites set and the tapped index go along as extras; the
                // receiving side must read the same key names.
                Intent intent = new Intent(getContext(), CommonImageActivity.class);
                intent.putExtra("imageList", DailyQuotesFragment.this.images);
                intent.putExtra("mFavouriteList", DailyQuotesFragment.this.favourites);
                intent.putExtra("currentImage", i);
                DailyQuotesFragment.this.startActivity(intent);
            }
        });
        return rootView;
    }

    @Override
    public void onStart() {
        // The pool executor runs this task alongside other AsyncTasks instead of queueing it
        // behind them on the serial default executor.
        loadTask = new LoadImagesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (loadTask != null && !loadTask.isCancelled()) {
            // A cancelled AsyncTask skips onPostExecute, so images stays empty until the next onStart().
            loadTask.cancel(true);
        }
    }

    private class LoadImagesTask extends AsyncTask<Void, Void, Void> {
        // Each task has its own list, so a cancelled task that still runs never adds to the list
        // of the task that onStart() started after it.
        private ArrayList<ImageItem> loadedImages = new ArrayList<ImageItem>();

        private LoadImagesTask() {
        }

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before doInBackground, so the grid is emptied and the
            // spinner shown before loading starts.
            progressBar.setVisibility(View.VISIBLE);
            images.clear();
            loadedImages.clear();
            imageAdapter.notifyDataSetChanged();
        }

        @Override
        protected Void doInBackground(Void... params) {
            int i;
            ImageItem info;
            favourites = PreferenceHelper.getFavoriteImages(getActivity());
            loadedImages = new ArrayList();
            // One less than the daily count: the loop below covers the older daily images, and the
            // newest one is added after the shuffle. With a count of 5 this is 4, the loop adds
            // DMI-3 down to DMI-0, and DMI-4 goes to the front.
            int dailyImageCount = AppUtility.getDmiCount(getActivity()) - 1;
            // Read from remote config as a long under the key held in the string resource, then
            // narrowed to int.
            int randomImageCount = (int) remoteConfig.getLong(DailyQuotesFragment.this.getString(R.string.base_image_count));
            for (i = dailyImageCount - 1; i >= 0; i--) {
                String imageId = "DMI-" + i;
                info = new ImageItem();
                info.setId(imageId);
                info.setFavorite(favourites.contains(imageId));
                info.setUrl(AppUtility.getS3BucketUrl(getActivity()) + "/daily-motivational-images/" + imageId + ".jpg ");
                loadedImages.add(info);
            }
            // Both ends are inclusive, so a count of N adds N+1 items, BASE-N down to BASE-0.
            for (i = randomImageCount; i >= 0; i--) {
                String imageId = "BASE-" + i;
                info = new ImageItem();
                info.setId(imageId);
                info.setFavorite(favourites.contains(imageId));
                info.setUrl(AppUtility.getS3BucketUrl(getActivity()) + "/base-images/" + imageId + ".jpg ");
                loadedImages.add(info);
            }
            // Shuffling mixes daily and base items together, so the grid order is random on each
            // load.
            Collections.shuffle(loadedImages);
            // Put the newest daily image first
            i = dailyImageCount;
            while (i == dailyImageCount) {
                String imageId = "DMI-" + i;
                info = new ImageItem();
                info.setId(imageId);
                info.setFavorite(favourites.contains(imageId));
                info.setUrl(AppUtility.getS3BucketUrl(getActivity()) + "/daily-motivational-images/" + imageId + ".jpg ");
                // Inserted before the shuffled items, so none of them is lost. The body runs once
                // because i is decremented right after.
                loadedImages.add(0, info);
                i--;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Copies the finished list into the adapter's list on the main thread, then hides the
            // spinner.
            images.addAll(loadedImages);
            imageAdapter.notifyDataSetChanged();
            progressBar.setVisibility(View.GONE);
        }
    }
}
