/*
 * Robolectric tests of the image screens: the Quotes tab's category grid, a category list with its
 * language spinner, the daily and favourite lists, the viewer's favourite, share and download
 * actions with their permission and failure paths, and the path and URL helpers in AppUtility.
 * Lists are mostly checked through the intent a grid tap sends, since its imageList extra holds
 * the items handed to the viewer; tapFirst and ids do that read. Each test seeds remote config or
 * notification counts before launch, because those counts decide how many items a list builds.
 */
package com.lannodor.motivation;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.GridView;
import android.widget.Spinner;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lannodor.motivation.activities.CommonImageActivity;
import com.lannodor.motivation.activities.CommonImageListActivity;
import com.lannodor.motivation.cards.ImageItem;
import com.lannodor.motivation.utility.AppUtility;
import com.lannodor.motivation.utility.PreferenceHelper;

import host.Start;

import java.io.File;
import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class ImagesTest extends AppTest {

    /**
     * Reads the imageList extra as a list of ImageItem and returns their ids in list order.
     */
    private static List<String> ids(Intent viewer) {
        List<String> ids = new ArrayList<>();
        for (ImageItem item : (List<ImageItem>) viewer.getSerializableExtra("imageList")) {
            ids.add(item.getId());
        }
        return ids;
    }

    /** Taps the grid's first cell and returns the viewer intent it sends. */
    private static Intent tapFirst(Activity activity, int gridId) {
        GridView grid = activity.findViewById(gridId);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        // peekNextStartedActivity, unlike getNextStartedActivity, leaves the intent in the queue
        // for a later read.
        return shadowOf(activity).peekNextStartedActivity();
    }

    @Test
    public void quotesTabOpensCategoryListWithLanguages() throws Exception {
        // The counts are 2 for life and 1 for life in hindi, and the lists that follow hold 3 and
        // 2 ids. Worked through: 2 gives LIFE-0 to LIFE-2, and 1 gives LIFE-HINDI-0 and
        // LIFE-HINDI-1.
        bucket.put("remote-config.json", "{\"life_image_count\": 2, \"life_hindi_image_count\": 1}");
        Activity home = Start.launchApp();
        home.findViewById(R.id.action_quotes).performClick();
        Start.settle(home);

        GridView categories = home.findViewById(R.id.motivational_image_grid_view);
        // The category grid must show five cells, and the first cell's feature image must already
        // be set.
        assertEquals(5, categories.getChildCount());
        assertNotNull(findText(categories, "Life"));
        assertNotNull(findText(categories, "Sport"));
        assertTrue(((SimpleDraweeView) categories.getChildAt(0).findViewById(R.id.home_card_feature_image)).getHierarchy().hasImage());
        categories.performItemClick(categories.getChildAt(0), 0, 0);

        CommonImageListActivity list = openNext();
        assertEquals("Life", ((Toolbar) list.findViewById(R.id.common_image_list_toolbar)).getTitle());
        Intent viewer = tapFirst(list, R.id.common_image_list_grid_view);
        // Ids are compared as sets because the test does not pin their order. For the same reason,
        // the first item's URL only has to match one of the three life paths.
        assertEquals(new HashSet<>(Arrays.asList("LIFE-0", "LIFE-1", "LIFE-2")), new HashSet<>(ids(viewer)));
        assertTrue(((ImageItem) ((List) viewer.getSerializableExtra("imageList")).get(0)).getUrl()
                .matches("http://localhost:8321/motivation-bucket/life-images/LIFE-[0-2]\\.jpg "));

        // The spinner is the action view of a menu item on the list toolbar. Entry 1 is hindi, and
        // selecting it reloads the grid with the hindi ids.
        Spinner languages = (Spinner) ((Toolbar) list.findViewById(R.id.common_image_list_toolbar)).getMenu().findItem(R.id.spinner).getActionView();
        assertEquals("hindi", languages.getAdapter().getItem(1).toString());
        languages.setSelection(1);
        Start.settle(list);
        assertEquals(new HashSet<>(Arrays.asList("LIFE-HINDI-0", "LIFE-HINDI-1")), new HashSet<>(ids(tapFirst(list, R.id.common_image_list_grid_view))));
    }

    @Test
    public void languageChangeDuringALoadShowsOnlyTheNewLanguage() throws Exception {
        bucket.put("remote-config.json", "{\"life_image_count\": 2, \"life_hindi_image_count\": 1}");
        Activity home = Start.launchApp();
        // Async tasks are queued in this list instead of running, so the english load started when
        // the list is created is held back until after hindi is chosen.
        List<Runnable> loads = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        Activity list = Robolectric.buildActivity(CommonImageListActivity.class,
                new Intent(home, CommonImageListActivity.class).putExtra("source", "Life")).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // hindi is chosen while the english load has not run yet
        ((Spinner) ((Toolbar) list.findViewById(R.id.common_image_list_toolbar)).getMenu().findItem(R.id.spinner).getActionView()).setSelection(1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Running the held loads in order lets the english load finish after the hindi choice.
        // Only the two hindi ids may be shown, so a late result for the old language must not
        // replace the new one.
        loads.forEach(Runnable::run);
        Start.settle(list);
        List<String> shown = ids(tapFirst(list, R.id.common_image_list_grid_view));
        assertEquals(2, shown.size());
        assertEquals(new HashSet<>(Arrays.asList("LIFE-HINDI-0", "LIFE-HINDI-1")), new HashSet<>(shown));
    }

    @Test
    public void dailyAndFavouriteLists() throws Exception {
        // Here a dmi count of 3 gives exactly three ids, DMI-0 to DMI-2, unlike the life counts,
        // where the count is the highest index.
        bucket.put("common/dmi-notification-count.json", "{\"dmi\": 3, \"dmv\": 0}");
        Activity context = Start.launchApp();
        Intent daily = new Intent(context, CommonImageListActivity.class).putExtra("source", "Daily Motivational Images");
        assertEquals(new HashSet<>(Arrays.asList("DMI-0", "DMI-1", "DMI-2")), new HashSet<>(ids(tapFirst(open(daily), R.id.common_image_list_grid_view))));

        Intent favourites = new Intent(context, CommonImageListActivity.class).putExtra("source", "My Favourite Quotes");
        // With no favourites saved, the list shows its empty-state text.
        Activity empty = open(favourites);
        assertNotNull(findText(empty, "No favourite quotes yet"));

        // Favourites are saved as bare ids. The list rebuilds each item with its favourite flag
        // set and the URL that buildImagePath gives for that id, and this works for both a hindi
        // life id and a daily id.
        PreferenceHelper.setFavoriteImages(context, new HashSet<>(Arrays.asList("LIFE-HINDI-4", "DMI-0")));
        Intent viewer = tapFirst(open(favourites), R.id.common_image_list_grid_view);
        assertEquals(new HashSet<>(Arrays.asList("LIFE-HINDI-4", "DMI-0")), new HashSet<>(ids(viewer)));
        for (ImageItem item : (List<ImageItem>) viewer.getSerializableExtra("imageList")) {
            assertTrue(item.isFavorite());
            assertEquals(AppUtility.buildImagePath("http://localhost:8321/motivation-bucket", item.getId()), item.getUrl());
        }
    }

    /** The viewer on the daily list's image at position, from the app's start. */
    private CommonImageActivity viewer(int position) throws Exception {
        Activity home = Start.launchApp();
        Activity list = open(new Intent(home, CommonImageListActivity.class).putExtra("source", "Daily Motivational Images"));
        GridView grid = list.findViewById(R.id.common_image_list_grid_view);
        // getChildAt returns null when the grid holds no cell at that position, so callers seed a
        // daily count larger than position.
        grid.performItemClick(grid.getChildAt(position), position, 0);
        return openNext();
    }

    /**
     * The favourite icon counts as on when a color filter is set on it; a null filter means off.
     */
    private static boolean favouriteTinted(Activity viewer) {
        return ((Toolbar) viewer.findViewById(R.id.common_image_toolbar)).getMenu().findItem(R.id.action_favorite).getIcon().getColorFilter() != null;
    }

    @Test
    public void viewerSwipesAndTogglesFavourite() throws Exception {
        bucket.put("common/dmi-notification-count.json", "{\"dmi\": 3, \"dmv\": 0}");
        CommonImageActivity viewer = viewer(1);
        ViewPager pager = viewer.findViewById(R.id.common_view_pager);
        assertEquals(1, pager.getCurrentItem());
        List<String> ids = ids(viewer.getIntent());
        assertFalse(favouriteTinted(viewer));

        // Favouriting on page 1 saves only that page's id and tints the icon. Moving to page 0
        // must clear the tint, so the tint follows the current page.
        shadowOf(viewer).clickMenuItem(R.id.action_favorite);
        Start.settle(viewer);
        assertEquals(new HashSet<>(Arrays.asList(ids.get(1))), PreferenceHelper.getFavoriteImages(viewer));
        assertTrue(favouriteTinted(viewer));
        pager.setCurrentItem(0);
        Start.settle(viewer);
        assertFalse(favouriteTinted(viewer));

        Activity favourites = open(new Intent(viewer, CommonImageListActivity.class).putExtra("source", "My Favourite Quotes"));
        GridView grid = favourites.findViewById(R.id.common_image_list_grid_view);
        // A favourites list opened now must show the one saved image.
        assertEquals(1, grid.getChildCount());

        pager.setCurrentItem(1);
        Start.settle(viewer);
        // Back on page 1, a second tap removes the id again, leaving no favourites.
        shadowOf(viewer).clickMenuItem(R.id.action_favorite);
        assertTrue(PreferenceHelper.getFavoriteImages(viewer).isEmpty());
    }

    @Test
    public void viewerSharesAndDownloadsTheCachedImage() throws Exception {
        bucket.put("common/dmi-notification-count.json", "{\"dmi\": 1, \"dmv\": 0}");
        // bucket.image returns the bytes it serves. Both the shared stream and the downloaded file
        // must equal those bytes exactly.
        byte[] served = bucket.image("daily-motivational-images/DMI-0.jpg");
        CommonImageActivity viewer = viewer(0);

        shadowOf(viewer).clickMenuItem(R.id.action_share);
        Intent send = shadowOf(viewer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The send intent must grant read access to its stream URI, which uses the app's package
        // as the provider authority and must read back as the served image.
        assertNotEquals(0, send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Uri shared = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.lannodor.motivation", shared.getAuthority());
        try (InputStream in = viewer.getContentResolver().openInputStream(shared)) {
            assertArrayEquals(served, readAll(in));
        }

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(viewer).clickMenuItem(R.id.action_download);
        Start.settle(viewer);
        // With permission granted, the download must write exactly one IMG-*.jpeg file under
        // Pictures/Daily Motivation. The first broadcast must be a media-scan request for that
        // same file.
        File[] saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Daily Motivation").listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().matches("IMG-.*\\.jpeg"));
        assertArrayEquals(served, java.nio.file.Files.readAllBytes(saved[0].toPath()));
        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(saved[0]), scan.getData());
        assertNotNull(findText(viewer, "Image downloaded successfully"));
    }

    @Test
    public void viewerWithoutPermissionOrCachedImageShowsWhy() throws Exception {
        bucket.put("common/dmi-notification-count.json", "{\"dmi\": 1, \"dmv\": 0}");
        CommonImageActivity viewer = viewer(0);

        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(viewer).clickMenuItem(R.id.action_download);
        // The download asks for the write permission, and the test answers that request code
        // twice. The empty answer must pass without being treated as a grant, and the denial that
        // follows must show the message with its Settings action.
        int request = shadowOf(viewer).getLastRequestedPermission().requestCode;
        // a cancelled request answers with empty arrays
        viewer.onRequestPermissionsResult(request, new String[0], new int[0]);
        viewer.onRequestPermissionsResult(request, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{-1});
        Start.settle(viewer);
        assertNotNull(findText(viewer, "Permission is not granted"));
        // Settings opens this app's details page, addressed by its package URI.
        findText(viewer, "Settings").performClick();
        Intent settings = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.lannodor.motivation", settings.getDataString());

        // DMI-0 is not in the bucket, so nothing reached the disk cache
        shadowOf(viewer).clearNextStartedActivities();
        // Sharing with no cached image starts nothing and shows an error with a Reload action.
        shadowOf(viewer).clickMenuItem(R.id.action_share);
        Start.settle(viewer);
        assertNull(shadowOf(viewer).getNextStartedActivity());
        assertNotNull(findText(viewer, "Something went wrong"));
        assertNotNull(findText(viewer, "Reload"));
    }

    @Test
    public void imagePathsAndUrls() {
        // buildImagePath picks a folder from the id's prefix: LIFE-HINDI-3 goes to
        // life-hindi-images, HAF-MARATHI-1 to health-and-fitness-marathi-images, SPORT-0 to
        // sport-images and DMI-7 to daily-motivational-images. Each result ends in .jpg, and the
        // SONG prefix gives null.
        assertEquals("b/life-hindi-images/LIFE-HINDI-3.jpg", AppUtility.buildImagePath("b", "LIFE-HINDI-3"));
        assertEquals("b/health-and-fitness-marathi-images/HAF-MARATHI-1.jpg", AppUtility.buildImagePath("b", "HAF-MARATHI-1"));
        assertEquals("b/sport-images/SPORT-0.jpg", AppUtility.buildImagePath("b", "SPORT-0"));
        assertEquals("b/daily-motivational-images/DMI-7.jpg", AppUtility.buildImagePath("b", "DMI-7"));
        assertNull(AppUtility.buildImagePath("b", "SONG-1"));
        // encodeUrl turns each space into %20 and leaves the scheme, host, port and slashes
        // unchanged.
        assertEquals("http://localhost:8321/b/common/daily%20motivational%20videos-english-info.json",
                AppUtility.encodeUrl("http://localhost:8321/b/common/daily motivational videos-english-info.json"));
    }
}
