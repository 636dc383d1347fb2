/*
 * Shows a grid of image cards for the one category named by the intent extra "source", and reloads
 * the list on a background task each time the activity resumes. LoadImagesTask empties the shared
 * items list first. It then builds entries either from the saved favourite ids or from a numbered
 * naming scheme chosen by category and language, and on the main thread appends them to items and
 * refreshes ImageCardAdapter. The favourites set read during that load is handed to
 * CommonImageActivity, together with items, when a card is tapped. For categories other than
 * favourites and daily images, the options menu adds a language spinner whose selection restarts
 * the load, and onResume reads that spinner's position once it exists.
 */
package com.lannodor.motivation.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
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
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.mopub.mobileads.MoPubView;
import com.lannodor.motivation.R;
import com.lannodor.motivation.cards.ImageCardAdapter;
import com.lannodor.motivation.cards.ImageItem;
import com.lannodor.motivation.utility.AppUtility;
import com.lannodor.motivation.utility.Languages;
import com.lannodor.motivation.utility.PreferenceHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;

public class CommonImageListActivity extends AppCompatActivity {
    private GridView gridView;
    private ImageCardAdapter adapter;
    private ProgressBar progressBar;
    /**
     * The adapter is built on this exact list, so it is changed in place by clear and addAll
     * rather than replaced; it is also the list passed to the full-size screen.
     */
    private ArrayList<ImageItem> items = new ArrayList<>();
    private TextView noFavouriteText;
    /**
     * Replaced by each load with the id set read from preferences; numbered images are marked
     * favourite by membership of their id in it.
     */
    private HashSet<String> favourites = new HashSet<>();
    /**
     * Compared against string resources to pick every branch below and also used as the toolbar
     * title, so it must equal one of those resource strings.
     */
    private String category;
    private FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
    /**
     * The most recently started load, kept so onPause and the language spinner can cancel it.
     */
    private AsyncTask<Void, Void, Void> loadTask;
    /**
     * Stays null until onCreateOptionsMenu inflates it, and is never set for the favourites or
     * daily-images categories.
     */
    private Spinner languageSpinner;
    private MoPubView adView;
    private ImageView cloudOffIcon;

    private class LoadImagesTask extends AsyncTask<Void, Void, Void> {

        /**
         * Selects the per-language count key, bucket folder and id prefix in doInBackground.
         */
        private String languageCode;
        // Each task builds its own list, so a task still running beside a newer one never adds
        // to the newer one's items.
        private ArrayList<ImageItem> pendingImages = new ArrayList<>();

        public LoadImagesTask(String languageCode) {
            this.languageCode = languageCode;
        }

        @Override
        protected void onPreExecute() {
            // onPreExecute runs on the main thread, so clearing items and notifying here empties
            // the grid at once while the new list is built off-thread.
            progressBar.setVisibility(ProgressBar.VISIBLE);
            items.clear();
            pendingImages.clear();
            adapter.notifyDataSetChanged();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Logs one analytics event per load, with the language code and category joined into
            // the attribute value.
            Answers.getInstance().logCustom(new CustomEvent(getString(R.string.user_clicked)).putCustomAttribute(getString(R.string.activity), "Quotes-" + languageCode + "-" + category));
            // Starting at -1 means the loop below adds nothing when no category and language
            // branch matches.
            int count = -1;
            String bucketName = null;
            String imageName = null;
            // Applies any already fetched remote config values before the image counts are read
            // from it.
            remoteConfig.activateFetched();
            favourites = PreferenceHelper.getFavoriteImages(CommonImageListActivity.this);
            // Favourites are listed straight from the saved ids in set iteration order, with no
            // shuffle and no count lookup.
            if (category.equals(getString(R.string.my_favourite_quotes))) {
                for (String imageId : favourites) {
                    ImageItem imageItem = new ImageItem();
                    imageItem.setId(imageId);
                    imageItem.setFavorite(true);
                    imageItem.setUrl(AppUtility.buildImagePath(AppUtility.getS3BucketUrl(CommonImageListActivity.this), imageId));
                    pendingImages.add(imageItem);
                }
            } else {
                if (category.equals(getString(R.string.daily_motivational_images))) {
                    // getDmiCount is turned into the highest index here, so a count of 5 yields
                    // ids DMI-4 down to DMI-0.
                    count = AppUtility.getDmiCount(CommonImageListActivity.this) - 1;
                    bucketName = "daily-motivational-images";
                    imageName = "DMI-";
                } else if (category.equals(getString(R.string.life))) {
                    // Code index 0 picks the unsuffixed folder and prefix, indices 1 and 2 the
                    // -hindi and -marathi ones; any other code leaves count at -1.
                    if (languageCode.equals(Languages.LANGUAGE_CODES[0])) {
                        // Unlike the daily count, this remote value is used as the highest index
                        // as it is, so a value of 3 yields four items, LIFE-3 down to LIFE-0.
                        count = (int) remoteConfig.getLong(getString(R.string.life_image_count));
                        bucketName = "life-images";
                        imageName = "LIFE-";
                    } else if (languageCode.equals(Languages.LANGUAGE_CODES[1])) {
                        count = (int) remoteConfig.getLong(getString(R.string.life_hindi_image_count));
                        bucketName = "life-hindi-images";
                        imageName = "LIFE-HINDI-";
                    } else if (languageCode.equals(Languages.LANGUAGE_CODES[2])) {
                        count = (int) remoteConfig.getLong(getString(R.string.life_marathi_image_count));
                        bucketName = "life-marathi-images";
                        imageName = "LIFE-MARATHI-";
                    }
                } else if (category.equals(getString(R.string.business))) {
                    if (languageCode.equals(Languages.LANGUAGE_CODES[0])) {
                        count = (int) remoteConfig.getLong(getString(R.string.business_image_count));
                        bucketName = "business-images";
                        imageName = "BUSINESS-";
                    } else if (languageCode.equals(Languages.LANGUAGE_CODES[1])) {
                        count = (int) remoteConfig.getLong(getString(R.string.business_hindi_image_count));
                        bucketName = "business-hindi-images";
                        imageName = "BUSINESS-HINDI-";
                    } else if (languageCode.equals(Languages.LANGUAGE_CODES[2])) {
                        count = (int) remoteConfig.getLong(getString(R.string.business_marathi_image_count));
                        bucketName = "business-marathi-images";
                        imageName = "BUSINESS-MARATHI-";
                    }
                } else if (category.equals(getString(R.string.health_and_fitness))) {
                    if (languageCode.equals(Languages.LANGUAGE_CODES[0])) {
                        count = (int) remoteConfig.getLong(getString(R.string.health_and_fitness_image_count));
                        bucketName = "health-and-fitness-images";
                        imageName = "HAF-";
                    } else if (languageCode.equals(Languages.LANGUAGE_CODES[1])) {
                        count = (int) remoteConfig.getLong(getString(R.string.health_and_fitness_hindi_image_count));
                        bucketName = "health-and-fitness-hindi-images";
                        imageName = "HAF-HINDI-";
                    } else if (languageCode.equals(Languages.LANGUAGE_CODES[2])) {
                        count = (int) remoteConfig.getLong(getString(R.string.health_and_fitness_marathi_image_count));
                        bucketName = "health-and-fitness-marathi-images";
                        imageName = "HAF-MARATHI-";
                    }
                } else if (category.equals(getString(R.string.study))) {
                    if (languageCode.equals(Languages.LANGUAGE_CODES[0])) {
                        count = (int) remoteConfig.getLong(getString(R.string.study_image_count));
                        bucketName = "study-images";
                        imageName = "STUDY-";
                    } else if (languageCode.equals(Languages.LANGUAGE_CODES[1])) {
                        count = (int) remoteConfig.getLong(getString(R.string.study_hindi_image_count));
                        bucketName = "study-hindi-images";
                        imageName = "STUDY-HINDI-";
                    } else if (languageCode.equals(Languages.LANGUAGE_CODES[2])) {
                        count = (int) remoteConfig.getLong(getString(R.string.study_marathi_image_count));
                        bucketName = "study-marathi-images";
                        imageName = "STUDY-MARATHI-";
                    }
                } else if (category.equals(getString(R.string.sport))) {
                    if (languageCode.equals(Languages.LANGUAGE_CODES[0])) {
                        count = (int) remoteConfig.getLong(getString(R.string.sport_image_count));
                        bucketName = "sport-images";
                        imageName = "SPORT-";
                    } else if (languageCode.equals(Languages.LANGUAGE_CODES[1])) {
                        count = (int) remoteConfig.getLong(getString(R.string.sport_hindi_image_count));
                        bucketName = "sport-hindi-images";
                        imageName = "SPORT-HINDI-";
                    } else if (languageCode.equals(Languages.LANGUAGE_CODES[2])) {
                        count = (int) remoteConfig.getLong(getString(R.string.sport_marathi_image_count));
                        bucketName = "sport-marathi-images";
                        imageName = "SPORT-MARATHI-";
                    }
                }

                // Walks the index down to 0, and each id is the prefix followed by the index; the
                // URL joins the bucket base, folder and id with slashes.
                for (; count >= 0; count--) {
                    String imageId = imageName + count;
                    ImageItem imageItem = new ImageItem();
                    imageItem.setId(imageId);
                    // Checks the id against the favourites just read, so the heart state reflects
                    // preferences at load time.
                    imageItem.setFavorite(favourites.contains(imageId));
                    imageItem.setUrl(AppUtility.getS3BucketUrl(CommonImageListActivity.this) + "/" + bucketName + "/" + imageId + ".jpg ");
                    pendingImages.add(imageItem);
                }
                // Randomises the numbered images on every load, so their grid order differs
                // between visits.
                Collections.shuffle(pendingImages);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // AsyncTask skips onPostExecute for a cancelled task, so only the surviving load
            // copies its pending list into items.
            items.addAll(pendingImages);
            adapter.notifyDataSetChanged();

            progressBar.setVisibility(ProgressBar.GONE);

            // An empty favourites list shows the empty-state text instead of the connection check;
            // an empty list in any other category still goes to showConnectionState.
            if (items.size() == 0 && category.equals(getString(R.string.my_favourite_quotes))) {
                noFavouriteText.setVisibility(View.VISIBLE);
            } else {
                showConnectionState();
            }
        }
    }

    /**
     * Checks the network when a load finishes. Online, the banner is shown and the cloud icon
     * hidden. Offline, the banner is hidden, the cloud icon appears only for daily images, and an
     * indefinite snackbar offers Retry.
     */
    private void showConnectionState() {
        if (AppUtility.isNetworkAvailable(this)) {
            adView.setVisibility(View.VISIBLE);
            cloudOffIcon.setVisibility(View.INVISIBLE);
        } else {
            final View rootView = findViewById(android.R.id.content);
            adView.setVisibility(View.INVISIBLE);
            if (category.equals(getString(R.string.daily_motivational_images))) {
                cloudOffIcon.setVisibility(View.VISIBLE);
            }

            final Snackbar snackbar = Snackbar.make(rootView, getString(R.string.no_connection), Snackbar.LENGTH_INDEFINITE)
                    .setAction(getString(R.string.retry), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Finishing and then starting getIntent() recreates this screen with
                            // the same "source" extra, and its onResume runs a fresh load.
                            finish();
                            startActivity(getIntent());
                        }
                    });
            snackbar.setActionTextColor(getResources().getColor(R.color.colorTemp1));

            snackbar.show();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar up arrow acts like the Back button instead of navigating to a declared
        // parent.
        onBackPressed();
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_image_list_activity_layout);

        // Read before the toolbar is set up because it becomes the title and drives every later
        // category check.
        category = getIntent().getStringExtra("source");

        /** Initializing Toolbar **/
        Toolbar toolbar = (Toolbar) findViewById(R.id.common_image_list_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true); // show back button
        toolbar.setTitle(category);

        cloudOffIcon = (ImageView) findViewById(R.id.common_image_list_cloud_off);

        // Column width in pixels sizes the grid columns; the card height given to the adapter is
        // derived from it through asInt.
        int columnPx = AppUtility.getColumnWidthPx(this);
        int cardHeight = AppUtility.asInt(columnPx);

        gridView = (GridView) findViewById(R.id.common_image_list_grid_view);
        gridView.setColumnWidth(columnPx);

        /** Initializing Adapter **/
        adapter = new ImageCardAdapter(this, items, cardHeight);
        gridView.setAdapter(adapter);

        // The clicked position indexes items directly because the adapter is backed by that list.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Open CommonImageActivity to show the full-size image
                Intent intent = new Intent(CommonImageListActivity.this, CommonImageActivity.class);
                // Pass Array of images
                intent.putExtra("imageList", items);
                // The favourites set read by the last load goes along so the full-size screen
                // starts with matching favourite states.
                intent.putExtra("mFavouriteList", favourites);
                // Pass clicked image position
                intent.putExtra("currentImage", position);
                startActivity(intent);
            }
        });

        /** Initializing Ad **/
        adView = (MoPubView) findViewById(R.id.common_image_list_ad);
        // The banner is loaded once here and released in onDestroy; showConnectionState only
        // toggles its visibility.
        adView.setAdUnitId(getString(R.string.mopub_ad_unit_banner));
        adView.loadAd();

        progressBar = (ProgressBar) findViewById(R.id.common_image_list_progress_bar);
        noFavouriteText = (TextView) findViewById(R.id.common_image_list_no_favourite);
    }

    @Override
    protected void onResume() {
        // A load starts on every resume, including the first after onCreate. The thread pool
        // executor lets it run beside other AsyncTasks instead of queueing on the serial default.
        // Before the menu exists the spinner is null, so LANGUAGE_CODES[0] is used.
        loadTask = (languageSpinner != null ?
                new LoadImagesTask(Languages.LANGUAGE_CODES[languageSpinner.getSelectedItemPosition()]) :
                new LoadImagesTask(Languages.LANGUAGE_CODES[0]))
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // cancel(true) also interrupts a running doInBackground; the cancelled task never fills
        // items, and the next onResume starts a new one.
        if (loadTask != null && !loadTask.isCancelled()) {
            loadTask.cancel(true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the banner created in onCreate.
        adView.destroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        // Only categories with per-language image sets get the spinner; favourites and daily
        // images have a single set.
        if (!category.equals(getString(R.string.my_favourite_quotes)) && !category.equals(getString(R.string.daily_motivational_images))) {
            getMenuInflater().inflate(R.menu.language_spinner_menu, menu);
            languageSpinner = (Spinner) menu.findItem(R.id.spinner).getActionView();

            ArrayAdapter<CharSequence> spinnerAdapter = ArrayAdapter.createFromResource(CommonImageListActivity.this,
                    R.array.language_array, R.layout.language_spinner_item);

            spinnerAdapter.setDropDownViewResource(R.layout.language_spinner_dropdown_item);
            languageSpinner.setAdapter(spinnerAdapter);

            // Position 0 matches the LANGUAGE_CODES[0] that onResume uses while the spinner is
            // null, and the listener is attached only afterwards.
            languageSpinner.setSelection(0, false);

            languageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // The spinner position indexes LANGUAGE_CODES directly, so language_array must
                    // list languages in the same order. The load of the language before is
                    // cancelled, so its result never reaches the grid.
                    loadTask.cancel(true);
                    // Keeps the new task in loadTask so onPause and the next selection cancel this
                    // one rather than the old one.
                    loadTask = new LoadImagesTask(Languages.LANGUAGE_CODES[position]).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        }

        // Returning true lets the menu, and with it the spinner, be shown.
        return true;
    }
}
