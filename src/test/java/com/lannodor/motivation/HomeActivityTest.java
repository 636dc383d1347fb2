/*
 * Checks the home screen on a fresh start. It fills the bucket with a notification-count file,
 * three daily images and 42 base images, then launches the app through its launcher activity. It
 * then checks the toolbar title, the bottom bar, the grid's size, the list that the viewer intent
 * carries, and Fresco's disk-cache copy of the first image.
 */
package com.lannodor.motivation;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.app.AppCompatActivity;
import android.widget.GridView;

import com.lannodor.motivation.cards.ImageItem;
import com.lannodor.motivation.utility.AppUtility;

import host.Start;

import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeActivityTest extends AppTest {

    @Test
    public void freshStartShowsDailyQuotesGridFromBucket() throws Exception {
        bucket.put("common/dmi-notification-count.json", "{\"dmi\": 3, \"dmv\": 0}");
        byte[] newest = bucket.image("daily-motivational-images/DMI-2.jpg");
        bucket.image("daily-motivational-images/DMI-1.jpg");
        bucket.image("daily-motivational-images/DMI-0.jpg");
        // i runs from 0 to 41 inclusive, which makes 42 base images; with the three DMI images
        // that gives the 45 checked below.
        for (int i = 0; i <= 41; i++) {
            bucket.image("base-images/BASE-" + i + ".jpg");
        }

        Activity home = Start.launchApp();

        assertEquals("Home", ((AppCompatActivity) home).getSupportActionBar().getTitle());
        assertEquals(5, ((BottomNavigationView) home.findViewById(R.id.bottom_nav_bar)).getMenu().size());
        GridView grid = home.findViewById(R.id.daily_image_list_grid_view);
        // DMI-2 first, then DMI-1, DMI-0 and BASE-41 … BASE-0 (the default base count), none lost
        assertEquals(45, grid.getAdapter().getCount());
        // Clicking cell 0 makes the home activity start the viewer; the test reads that intent
        // back instead of opening it.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent viewer = shadowOf(home).getNextStartedActivity();
        List<ImageItem> shown = (List<ImageItem>) viewer.getSerializableExtra("imageList");
        Set<String> ids = new HashSet<>();
        shown.forEach(item -> ids.add(item.getId()));
        assertTrue(ids.containsAll(Arrays.asList("DMI-1", "DMI-0", "BASE-41", "BASE-0")));
        // The set reaches 45 only if the carried list holds 45 distinct ids.
        assertEquals(45, ids.size());
        ImageItem first = shown.get(0);
        assertEquals("DMI-2", first.getId());
        // Fresco fetched it from the bucket into its disk cache
        assertArrayEquals(newest, Files.readAllBytes(AppUtility.getCachedImageFile(first.getUrl(), home).toPath()));
    }
}
