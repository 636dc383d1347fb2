/*
 * Shows a swipeable pager of images with share, download and favourite actions that act on the
 * page currently shown. onCreate builds the list from a notification count or takes it from intent
 * extras, then hands that same list to ImagePagerAdapter; the menu methods read and change the
 * items in place by pager position. The favourite set is written back to PreferenceHelper on every
 * toggle. Downloads on API 23 and later go through a runtime storage permission request. Each
 * result snackbar hides the banner ad while it is shown and restores it when dismissed.
 */
package com.lannodor.motivation.activities;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import io.fabric.sdk.android.Fabric;

import com.mopub.mobileads.MoPubView;
import com.lannodor.motivation.R;
import com.lannodor.motivation.cards.ImageItem;
import com.lannodor.motivation.cards.ImagePagerAdapter;
import com.lannodor.motivation.utility.AppUtility;
import com.lannodor.motivation.utility.PreferenceHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;

public class CommonImageActivity extends AppCompatActivity {

    /**
     * Sent with the storage permission request and matched in onRequestPermissionsResult to
     * recognise the reply.
     */
    private static final int EXTERNAL_STORAGE_PERMISSION_CODE = 14777;
    private ViewPager viewPager;
    /**
     * Indices match ViewPager positions. The adapter and the menu actions share these same item
     * objects.
     */
    private ArrayList<ImageItem> imageList = new ArrayList<>();
    private ImagePagerAdapter imagePagerAdapter;
    private MoPubView adView;
    /**
     * Ids of favourite images. It is loaded from preferences, or passed in by the caller, and
     * saved whole after each toggle.
     */
    private HashSet<String> favourites;

    /**
     * Builds the list newest first, from currentCount down to 0. A count of 3 gives DMI-3, DMI-2,
     * DMI-1, DMI-0, so page 0 shows DMI-3. A count of -1 gives an empty list. Each item's
     * favourite flag is read from the stored set.
     */
    private void loadImages(int currentCount) {
        favourites = PreferenceHelper.getFavoriteImages(this);
        imageList = new ArrayList<>();

        for (int count = currentCount; count >= 0; count--) {
            String imageID = "DMI-" + count;

            ImageItem item = new ImageItem();
            item.setId(imageID);
            item.setFavorite(favourites.contains(imageID));
            item.setUrl(AppUtility.getS3BucketUrl(this) + "/daily-motivational-images/" + imageID + ".jpg ");

            imageList.add(item);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fresco is initialised at most once per process and before the layout is inflated, so
        // image views in the layout and the later pipeline calls find it ready.
        if (!com.facebook.drawee.backends.pipeline.Fresco.hasBeenInitialized()) {
            com.facebook.drawee.backends.pipeline.Fresco.initialize(this);
        }

        // Crashlytics Initialization if not already initialized.
        if (!Fabric.isInitialized()) {
            Fabric.with(this, new com.crashlytics.android.Crashlytics());
        }

        setContentView(R.layout.common_image_activity_layout);

        //instatiate list while restoring the data
        if (getIntent().getBooleanExtra("fromNotification", false)) {
            // When the extra is absent the default is -1, which yields no images.
            loadImages(getIntent().getIntExtra("currentNotificationCount", -1));
        } else {
            // Otherwise the caller supplies both the list and the favourite set, so favourite
            // toggles save the caller's set rather than a fresh read from preferences.
            imageList = (ArrayList<ImageItem>) getIntent().getSerializableExtra("imageList");
            favourites = (HashSet<String>) getIntent().getSerializableExtra("mFavouriteList");
        }

        viewPager = findViewById(R.id.common_view_pager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int i) {
                //No action needed
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                //No action needed
            }

            @Override
            public void onPageSelected(int i) {
                // Rebuilds the menu so the favourite icon's colour matches the newly selected
                // image.
                refreshOptionsMenu();
            }
        });

        // To be used as parent view to show snack
        View view = findViewById(android.R.id.content);

        // The content view is passed so the adapter has a parent to anchor snackbars on.
        imagePagerAdapter = new ImagePagerAdapter(CommonImageActivity.this, imageList, view);

        viewPager.setAdapter(imagePagerAdapter);
        // Opens at the requested page, or at the first page by default.
        viewPager.setCurrentItem(getIntent().getIntExtra("currentImage", 0));

        //ADs
        adView = findViewById(R.id.common_image_adView);
        adView.setAdUnitId(getString(R.string.mopub_ad_unit_banner));
        adView.loadAd();

        Toolbar toolbar = findViewById(R.id.common_image_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.common_image_menu, menu);

        // Tints the favourite icon yellow only when the current image is a favourite. mutate()
        // gives this menu its own drawable state, so the colour filter does not leak into other
        // users of the same icon resource.
        if (imageList.get(viewPager.getCurrentItem()).isFavorite()) {
            menu.findItem(R.id.action_favorite).getIcon().mutate()
                    .setColorFilter(getResources().getColor(R.color.colorYellow), PorterDuff.Mode.SRC_IN);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * invalidateOptionsMenu makes the system call onCreateOptionsMenu again. That call re-inflates
     * the menu and recomputes the icon tint.
     */
    public void refreshOptionsMenu() {
        invalidateOptionsMenu();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // handle button click on item
        switch (item.getItemId()) {
            case R.id.action_share:
                shareImage();
                return true;

            case R.id.action_download:
                // From API 23 storage access needs a runtime grant. Older versions grant it at
                // install, so the download runs directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    checkStoragePermission();
                } else {
                    downloadImage();
                }
                return true;

            case R.id.action_favorite:
                toggleFavourite();
                return true;

            default:
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        // Re-evaluates the favourite icon each time the screen returns to the foreground.
        refreshOptionsMenu();
        super.onResume();
    }

    /**
     * Flips the current item's flag and its id in the set together, so the pager, the menu and the
     * saved preferences agree. The whole set is then persisted, and the menu is rebuilt to
     * recolour the icon.
     */
    private void toggleFavourite() {
        int currentImageIndex = viewPager.getCurrentItem();
        if (imageList.get(currentImageIndex).isFavorite()) {
            imageList.get(currentImageIndex).setFavorite(false);
            favourites.remove(imageList.get(currentImageIndex).getId());
            Toast.makeText(getApplicationContext(),
                    getString(R.string.image_removed_from_favourite),
                    Toast.LENGTH_SHORT).show();
        } else {
            imageList.get(currentImageIndex).setFavorite(true);
            favourites.add(imageList.get(currentImageIndex).getId());
            Toast.makeText(getApplicationContext(),
                    getString(R.string.image_added_to_favourite),
                    Toast.LENGTH_SHORT).show();
        }
        PreferenceHelper.setFavoriteImages(this, favourites);
        refreshOptionsMenu();
    }

    /**
     * If the permission is already granted, downloads at once. Otherwise it asks, and the answer
     * arrives in onRequestPermissionsResult under EXTERNAL_STORAGE_PERMISSION_CODE.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public void checkStoragePermission() {
        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            downloadImage();
        } else {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    EXTERNAL_STORAGE_PERMISSION_CODE);
        }
    }

    /**
     * Copies the already-cached file for the current page's URL into Pictures/<app name>. When
     * AppUtility finds no cached file it returns null, and that case shows the same error as a
     * thrown exception.
     */
    private void downloadImage() {
        try {
            File cachedFile = AppUtility.getCachedImageFile(imageList.get(viewPager.getCurrentItem())
                    .getUrl(), this);

            if (cachedFile != null) {
                Log.d("CommonImageActivity", "cachedFile File Path" + cachedFile.getAbsolutePath());

                File destinationDirectory = new File(Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_PICTURES).getAbsolutePath() + File.separator +
                        getResources().getString(R.string.app_name));
                // mkdir returns false when the folder already exists. The result is ignored,
                // because either way the folder is there for the copy.
                destinationDirectory.mkdir();

                // Copy image to download folder
                File destinationFile = File.createTempFile("IMG-", ".jpeg", destinationDirectory);
                AppUtility.copyFile(cachedFile, destinationFile);

                Log.d("CommonImageActivity", "File Path" + destinationFile.getAbsolutePath());

                Uri uri = Uri.fromFile(destinationFile);
                // Asks the media scanner to index the new file so it shows up in gallery apps.
                Intent scanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
                sendBroadcast(scanFileIntent);

                showDownloadSuccess();
            } else {
                showDownloadError();
            }
        } catch (Exception e) {
            showDownloadError();
            Log.e("CommonImageActivity", "Failed to Download file", e);
        }
    }

    /**
     * Shares a copy of the cached file from the app's cache directory. The copy is placed there so
     * FileProvider can expose it through a content URI.
     */
    private void shareImage() {
        try {
            File cachedFile = AppUtility.getCachedImageFile(imageList.get(viewPager.getCurrentItem())
                    .getUrl(), this);

            if (cachedFile != null) {
                Log.d("CommonImageActivity", "cachedFile File Path" + cachedFile.getAbsolutePath());

                // Copy image to share folder
                File shareFile = File.createTempFile(cachedFile.getName().replace(".cnt", ""), ".jpeg", getCacheDir());
                AppUtility.copyFile(cachedFile, shareFile);

                Log.d("CommonImageActivity", "File Path" + shareFile.getAbsolutePath());

                // The authority string must match a FileProvider declared in the manifest, or
                // getUriForFile throws.
                Uri shareUri = FileProvider.getUriForFile(CommonImageActivity.this, "com.lannodor.motivation", shareFile);

                Log.d("CommonImageActivity", "File URI" + shareUri);

                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_STREAM, shareUri);
                // Lets the receiving app read the content URI without holding storage permission
                // itself.
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                shareIntent.setType("image/*");
                startActivity(Intent.createChooser(shareIntent, getString(R.string.share_image)));
            } else {
                showDownloadError();
            }
        } catch (Exception e) {
            showDownloadError();
            Log.e("CommonImageActivity", "Failed to Share file", e);
        }
    }

    /**
     * Offers a reload action because a failed share or download usually means the image was not in
     * the cache.
     */
    private void showDownloadError() {
        Snackbar snackbar = Snackbar
                .make(findViewById(android.R.id.content), getString(R.string.something_went_wrong),
                        Snackbar.LENGTH_LONG)
                .setAction(getString(R.string.reload), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        reloadActivity();
                    }
                });
        snackbar.setActionTextColor(getResources().getColor(R.color.colorTemp1));
        View snackbarView = snackbar.getView();
        TextView snackTextView = snackbarView.findViewById(R.id.snackbar_text);
        snackbar.addCallback(new Snackbar.Callback() {
            @Override
            public void onDismissed(Snackbar transientBottomBar, int event) {
                //  Shows the Banner Ad again after Snackbar is dismissed
                adView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onShown(Snackbar snackbar) {
                //  Hides the Banner Ad to avoid collision with Snackbar
                adView.setVisibility(View.INVISIBLE);
            }
        });
        snackbar.show();
    }

    private void showDownloadSuccess() {
        Snackbar snackbar = Snackbar
                .make(findViewById(android.R.id.content),
                        getString(R.string.image_downloaded_successfully),
                        Snackbar.LENGTH_LONG);
        View snackbarView = snackbar.getView();
        TextView snackTextView = snackbarView.findViewById(R.id.snackbar_text);
        snackbar.addCallback(new Snackbar.Callback() {
            @Override
            public void onDismissed(Snackbar transientBottomBar, int event) {
                //  Shows the Banner Ad again after Snackbar is dismissed
                adView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onShown(Snackbar snackbar) {
                //  Hides the Banner Ad to avoid collision with Snackbar
                adView.setVisibility(View.INVISIBLE);
            }
        });
        snackbar.show();
    }

    /**
     * Clears Fresco's caches, then restarts with the same intent, so the same extras rebuild the
     * same list and page.
     */
    private void reloadActivity() {
        com.facebook.drawee.backends.pipeline.Fresco.getImagePipeline().clearCaches();
        finish();
        startActivity(getIntent());
    }

    /**
     * The action opens this app's system settings page, where a permission the user denied can be
     * granted by hand.
     */
    private void showPermissionDenied() {
        Snackbar snackbar = Snackbar
                .make(findViewById(android.R.id.content), getString(R.string.permission_is_not_granted),
                        Snackbar.LENGTH_LONG)
                .setAction(getString(R.string.settings), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", getPackageName(), null));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                });
        snackbar.setActionTextColor(Color.WHITE);
        View snackbarView = snackbar.getView();
        TextView snackTextView = snackbarView.findViewById(R.id.snackbar_text);
        snackTextView.setTextColor(Color.YELLOW);
        snackbar.addCallback(new Snackbar.Callback() {
            @Override
            public void onDismissed(Snackbar transientBottomBar, int event) {
                //  Shows the Banner Ad again after Snackbar is dismissed
                adView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onShown(Snackbar snackbar) {
                //  Hides the Banner Ad to avoid collision with Snackbar
                adView.setVisibility(View.INVISIBLE);
            }
        });
        snackbar.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {

        if (requestCode == EXTERNAL_STORAGE_PERMISSION_CODE) {
            // Only one permission is requested, so index 0 holds its result. A cancelled request
            // gives empty arrays and counts as denied.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                downloadImage();
            } else {
                showPermissionDenied();
            }
        } else {
            // Codes this activity did not send are passed to the default handling.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Destroy the MoPub Ad
        adView.destroy();
    }
}
