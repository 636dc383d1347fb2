/*
 * Hosts the main screen: a toolbar with a navigation drawer, and a bottom bar that swaps a
 * fragment into content_home for each tab. onCreate starts PrefetchTask, which subscribes to two
 * messaging topics and sets up Remote Config in the background. When it finishes, onDataPrepared
 * clears Fresco's caches if the remote flag is set. Each onResume checks the network and offers a
 * retry that restarts the activity. onPause cancels the prefetch, and its cache step is then
 * skipped.
 */
package com.lannodor.motivation.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import io.fabric.sdk.android.Fabric;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.lannodor.motivation.R;
import com.lannodor.motivation.fragments.FavouriteFragment;
import com.lannodor.motivation.fragments.HomeFragment;
import com.lannodor.motivation.fragments.MotivationalImagesFragment;
import com.lannodor.motivation.fragments.MotivationalVideoFragment;
import com.lannodor.motivation.fragments.ShareYourMotivationFragment;
import com.lannodor.motivation.utility.AppUtility;
import com.lannodor.motivation.utility.BottomNavigationHelper;

public class HomeActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener
{
    /**
     * Kept in a field so onPause can cancel it.
     */
    private AsyncTask<Void, Void, Void> prefetchTask;
    /**
     * Shared by the background prefetch and by onDataPrepared on the UI thread.
     */
    private FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();

    private class PrefetchTask extends AsyncTask<Void, Void, Void>
    {
        @Override
        protected void onPreExecute()
        {
            // do anything on the main thread before async task execution
        }

        @Override
        protected Void doInBackground(Void... params)
        {
            return prefetchData();
        }

        private Void prefetchData()
        {
            // Topic subscription is repeated every time the activity is created.
            FirebaseMessaging.getInstance().subscribeToTopic("daily-motivational-images");
            FirebaseMessaging.getInstance().subscribeToTopic("daily-motivational-videos");

            // Initialize remote config.
            FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder().setDeveloperModeEnabled(true).build();
            // Settings and defaults are applied before any activation or fetch in this method.
            remoteConfig.setConfigSettings(configSettings);
            // The defaults map from getImageCounts supplies values for any key with no fetched
            // value.
            remoteConfig.setDefaults(AppUtility.getImageCounts(HomeActivity.this));

            // activateFetched applies values from an earlier completed fetch, and fetch then
            // starts a new one in the background. Values fetched now only take effect at a later
            // activation, so onDataPrepared reads what was activated here.
            remoteConfig.activateFetched();
            remoteConfig.fetch();

            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            // The result is always null. The call only marks that the prefetch has finished, on
            // the UI thread.
            onDataPrepared(result);
        }
    }

    // Called when the prefetching task is finished
    private void onDataPrepared(Void result)
    {
        // Call evict cache method for Fresco lib.
        if(remoteConfig.getBoolean(getString(R.string.evict_image_cache))){
            // The flag is read from activated values. It falls back to the defaults map, and to
            // false if no default is set for it.
            Fresco.getImagePipeline().clearCaches();
        }
    }

    /**
     * Shows a "no network connection available" message if no network is accessible.
     */
    private boolean ensureConnection()
    {
        // Returns true when online. Otherwise it shows a long snackbar on the bottom bar and
        // returns false. onResume does not use the return value.
        if (AppUtility.isNetworkAvailable(HomeActivity.this)) {
            return true;
        }
        else{
            View container = findViewById(R.id.bottom_nav_bar);
            Snackbar snackbar = Snackbar.make(container, getString(R.string.no_connection), Snackbar.LENGTH_LONG).setAction(getString(R.string.retry), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Retry recreates the activity from its own intent, which runs onCreate and
                    // the prefetch again.
                    finish();
                    startActivity(getIntent());
                }
            });
            snackbar.setActionTextColor(getResources().getColor(R.color.colorTemp1));
            snackbar.show();
            return false;
        }
    }

    @Override
    protected void onResume()
    {
        // The check runs before super.onResume, and again on every return to the foreground.
        ensureConnection();
        super.onResume();
    }

    private void rateApp()
    {
        // Any exception while logging or starting the store intent, such as having no app that
        // handles the market scheme, is caught and logged.
        try {
            Answers.getInstance().logCustom(new CustomEvent(getString(R.string.user_clicked))
                    .putCustomAttribute(getString(R.string.activity), getString(R.string.rate_us)));
            Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.lannodor.motivation"));
            startActivity(rateIntent);
        } catch (Exception e) {
            Log.e("HomeActivity", "Failed to rate App.Reason ", e);
        }
    }

    private void shareApp()
    {
        try {
            Answers.getInstance().logCustom(new CustomEvent(getString(R.string.user_clicked))
                    .putCustomAttribute(getString(R.string.activity), getString(R.string.share_us)));

            // The invitation embeds the app name from resources and a store link for the same
            // package as the rate intent.
            String uri = "I\'m inviting you to join " + getString(R.string.app_name) + " App, which helps you to stay motivated everyday. " +
                    "Click below link to download https://play.google.com/store/apps/details?id=com.lannodor.motivation. Please share this message to your friends and family on WhatsApp and Facebook.";
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_TEXT,uri);
            shareIntent.setType("text/plain");
            // The chooser lets the user pick any app that accepts plain text.
            startActivity(Intent.createChooser(shareIntent, getString(R.string.share_app)));
        }
        catch (Exception e) {
            Log.e("HomeActivity", "Failed to share an App.Reason ", e);
        }
    }

    // For navigation drawer
    @Override
    public boolean onNavigationItemSelected(MenuItem item)
    {
        // Only three drawer ids lead to an action. Any other item just closes the drawer.
        int id = item.getItemId();

        if (id == R.id.nav_rate_us) {
            rateApp();
        }
        else if (id == R.id.nav_share_us) {
            shareApp();
        }
        else if (id == R.id.nav_about_us) {
            Answers.getInstance().logCustom(new CustomEvent(getString(R.string.user_clicked))
                    .putCustomAttribute(getString(R.string.activity), getString(R.string.about_us)));

            Intent intent = new Intent(HomeActivity.this, AboutUsActivity.class);
            startActivity(intent);
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);

        // Returning true marks the tapped item as selected in the drawer.
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The check keeps Fresco from being initialised twice in one process when the activity is
        // created again.
        if(!Fresco.hasBeenInitialized()) {
            Fresco.initialize(this);
        }
        setContentView(R.layout.home_activity_layout);
        Fabric.with(this, new Crashlytics());

        Toolbar homeToolBar = (Toolbar) findViewById(R.id.home_toolbar);
        setSupportActionBar(homeToolBar);

        // The home fragment is the initial content of content_home. A recreated activity keeps
        // the fragment that the fragment manager restored.
        if (savedInstanceState == null) {
            HomeFragment homeFragment = new HomeFragment();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.content_home, homeFragment).commit();
        }

        BottomNavigationView bottomNavigationView = (BottomNavigationView) findViewById(R.id.bottom_nav_bar);

        // To disable shift mode of bottom nav bar
        BottomNavigationHelper.disableShiftMode(bottomNavigationView);

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle ties the toolbar's menu icon to the drawer. syncState sets the icon to match
        // the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, homeToolBar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // The prefetch runs on the thread pool executor, so it does not wait behind other
        // AsyncTasks.
        prefetchTask = new PrefetchTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        bottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                // Each tap builds a new fragment instance. An unknown id returns true without any
                // transaction.
                Fragment selectedFragment = null;
                String tag = null;
                switch (item.getItemId()) {
                    case R.id.action_quotes:
                        selectedFragment = new MotivationalImagesFragment();
                        tag = "MotivationalImageFragment";
                        break;
                    case R.id.action_videos:
                        selectedFragment = new MotivationalVideoFragment();
                        tag = "MotivationalVideoFragment";
                        break;
                    case R.id.action_upload:
                        selectedFragment = new ShareYourMotivationFragment();
                        tag = "ShareYourMotivation";
                        break;
                    case R.id.action_home:
                        selectedFragment = new HomeFragment();
                        tag = "FavouriteFragment";
                        break;
                    case R.id.action_favourite:
                        selectedFragment = new FavouriteFragment();
                        tag = "FavouriteFragment";
                        break;
                    default: return true;
                }

                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                // The transaction is not added to the back stack, so Back leaves the activity
                // instead of returning to the previous tab.
                transaction.replace(R.id.content_home, selectedFragment, tag).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
                return true;
            }
        });
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // Cancel the prefetch task since the activity is no longer in the foreground.
        if(prefetchTask != null && !prefetchTask.isCancelled()) {
            // After cancel(true), onPostExecute does not run, so onDataPrepared and its cache
            // eviction are skipped until the next creation.
            prefetchTask.cancel(true);
        }
    }
}
