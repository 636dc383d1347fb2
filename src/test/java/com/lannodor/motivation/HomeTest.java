/*
 * Robolectric tests of the home screen, starting from app launch. They cover the bottom-bar tabs
 * and their titles, the favourites tiles, the drawer's rate, share and about items, offline
 * screens with Retry, startup topic subscription and remote config and image-cache eviction, and
 * push messages that post notifications. Each test seeds the bucket with JSON or images before
 * launching, either through Start.launchApp or by building activities with Robolectric. After each
 * interaction it calls Start.settle so queued work finishes, then reads views, started intents,
 * log lines or notification shadows. The tab, drawerItem, logged and deliver helpers wrap the
 * steps that repeat.
 */
package com.lannodor.motivation;

import android.app.Activity;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.lannodor.motivation.activities.CommonImageListActivity;
import com.lannodor.motivation.activities.CommonVideoActivity;
import com.lannodor.motivation.activities.HomeActivity;

import android.app.Notification;
import android.app.NotificationManager;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.view.View;

import com.google.android.youtube.player.YouTubePlayerView;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.lannodor.motivation.activities.CommonImageActivity;
import com.lannodor.motivation.activities.UploadImageActivity;
import com.lannodor.motivation.cards.ImageItem;
import com.lannodor.motivation.utility.AppUtility;
import com.lannodor.motivation.utility.MyFirebaseMessagingService;

import java.util.Arrays;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import host.Start;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class HomeTest extends AppTest {

    /**
     * Clicks a bottom-bar item and settles, then returns the support action bar title, which
     * callers use to tell which tab is showing. The cast requires home to be an AppCompatActivity.
     */
    private static CharSequence tab(Activity home, int item) throws Exception {
        home.findViewById(item).performClick();
        Start.settle(home);
        return ((AppCompatActivity) home).getSupportActionBar().getTitle();
    }

    @Test
    public void bottomBarSwapsTheTabs() throws Exception {
        // Seeded before launch so that the daily image grid and the video page, both checked near
        // the end of the test, have data to show.
        bucket.put("common/dmi-notification-count.json", "{\"dmi\": 2, \"dmv\": 1}");
        bucket.put("common/daily motivational videos-english-info.json", "[{\"id\": 0, \"name\": \"day0\", \"source\": \"youtube\", \"sourceId\": \"yt0\", "
                + "\"imageUrl\": \"\", \"url\": \"\", \"duration\": \"1:00\", \"viewCount\": \"5\"}]");
        Activity home = Start.launchApp();
        assertEquals("Motivational Images", tab(home, R.id.action_quotes));
        assertEquals("Motivational Videos", tab(home, R.id.action_videos));
        assertEquals("Upload Motivational Quotes", tab(home, R.id.action_upload));
        assertEquals("My Favourites", tab(home, R.id.action_favourite));

        // The favourites grid's first tile is Quotes and its second leads to favourite videos.
        // Each tap is checked through the intent it starts, and getNextStartedActivity removes
        // that intent from the queue, so the second read sees the second tap.
        GridView tiles = home.findViewById(R.id.favourite_image_grid_view);
        assertNotNull(findText(tiles, "Quotes"));
        tiles.performItemClick(tiles.getChildAt(0), 0, 0);
        Intent quotes = shadowOf(home).getNextStartedActivity();
        assertEquals(CommonImageListActivity.class.getName(), quotes.getComponent().getClassName());
        assertEquals("My Favourite Quotes", quotes.getStringExtra("source"));
        tiles.performItemClick(tiles.getChildAt(1), 1, 0);
        assertEquals("My Favourite Videos", shadowOf(home).getNextStartedActivity().getStringExtra("source"));

        assertEquals("Home", tab(home, R.id.action_home));
        // DMI-1 put first, then DMI-0 and BASE-41 … BASE-0
        assertEquals(44, ((GridView) home.findViewById(R.id.daily_image_list_grid_view)).getAdapter().getCount());
        ((ViewPager) home.findViewById(R.id.home_pager_adapter)).setCurrentItem(1);
        // Page 1 of the home pager holds the daily videos, so after settling, the seeded video's
        // name day0 must be on screen.
        Start.settle(home);
        assertNotNull(findText(home, "day0"));

        // A fresh HomeActivity started with the extra tabSelected set to Videos must open its
        // pager on page 1 rather than on the first page.
        Activity videosFirst = open(new Intent(home, HomeActivity.class).putExtra("tabSelected", "Videos"));
        assertEquals(1, ((ViewPager) videosFirst.findViewById(R.id.home_pager_adapter)).getCurrentItem());
    }

    @Test
    public void recreatedHomeKeepsTheChosenTab() throws Exception {
        // Called before the activity is built directly with Robolectric, just as deliver calls it
        // before building the service.
        Start.installProviders();
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        assertEquals("Motivational Videos", tab(controller.get(), R.id.action_videos));
        // recreate runs the destroy and create cycle with saved state. The new instance must keep
        // the Videos title and hold exactly one fragment, so restoring must not add a second tab
        // fragment beside the saved one.
        HomeActivity home = controller.recreate().get();
        Start.settle(home);
        assertEquals("Motivational Videos", home.getSupportActionBar().getTitle());
        assertEquals(1, home.getSupportFragmentManager().getFragments().size());
    }

    /**
     * Opens the drawer, fires the menu item as a tap would, settles, and checks that the drawer
     * closed itself. It then returns and removes the next started intent, which is null if nothing
     * was started.
     */
    private static Intent drawerItem(Activity home, int item) throws Exception {
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START);
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        Start.settle(home);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        return shadowOf(home).getNextStartedActivity();
    }

    /**
     * True when any log line under the Answers tag contains Activity= followed by the attribute.
     * The tests use this to check that a drawer or about-screen action was reported.
     */
    private static boolean logged(String attribute) {
        return ShadowLog.getLogsForTag("Answers").stream().anyMatch(log -> log.msg.contains("Activity=" + attribute));
    }

    @Test
    public void drawerRatesSharesAndOpensAboutUs() throws Exception {
        Activity home = Start.launchApp();
        Intent rate = drawerItem(home, R.id.nav_rate_us);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // Rate Us opens the store page for the app's own package with ACTION_VIEW.
        assertEquals("market://details?id=com.lannodor.motivation", rate.getDataString());
        assertTrue(logged("Rate Us"));

        // The started intent wraps the real ACTION_SEND intent in its EXTRA_INTENT extra, so that
        // inner intent is unwrapped before its type and text are checked.
        Intent share = drawerItem(home, R.id.nav_share_us).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("I'm inviting you to join Daily Motivation App"));
        assertTrue(logged("Share Us"));

        // About Us opens a screen whose texts are checked. Its game image must then start its own
        // store link and log a separate event.
        Activity about = open(drawerItem(home, R.id.nav_about_us));
        assertTrue(logged("About Us"));
        assertNotNull(findText(about, "Daily Motivation"));
        assertNotNull(findText(about, "Version 3.2"));
        assertTrue(((TextView) about.findViewById(R.id.about_us_note)).getText().toString().contains("\u201CStay motivated every day"));
        about.findViewById(R.id.game_243_image).performClick();
        assertEquals("market://details?id=com.example.game243", shadowOf(about).getNextStartedActivity().getDataString());
        assertTrue(logged("243 Game"));
    }

    @Test
    public void offlineScreensOfferRetry() throws Exception {
        // Clearing the active network info makes the app see no connection from launch onward, and
        // it stays cleared for the rest of this test.
        ConnectivityManager network = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        shadowOf(network).setActiveNetworkInfo(null);
        Activity home = Start.launchApp();
        assertNotNull(findText(home, "No network connection available"));

        // On the home screen, Retry finishes the activity and starts HomeActivity again, so the
        // whole screen is rebuilt.
        findText(home, "Retry").performClick();
        assertTrue(home.isFinishing());
        assertEquals(HomeActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // The Upload tab is found by its fragment tag. Its Retry works differently: the same
        // fragment object must end up with a different view than it had before.
        home = Start.launchApp();
        tab(home, R.id.action_upload);
        Fragment upload = ((AppCompatActivity) home).getSupportFragmentManager().findFragmentByTag("ShareYourMotivation");
        View before = upload.getView();
        findText(home, "Retry").performClick();
        Start.settle(home);
        assertNotSame(before, upload.getView());

        // The other screens are opened one by one while still offline. Each must show its
        // cloud-off view or the no-network text, and waitFor covers screens where that text
        // appears only after background work.
        Activity daily = open(new Intent(home, CommonImageListActivity.class).putExtra("source", "Daily Motivational Images"));
        waitFor(() -> findText(daily, "Retry") != null);
        assertEquals(View.VISIBLE, daily.findViewById(R.id.common_image_list_cloud_off).getVisibility());
        assertNotNull(findText(daily, "Retry"));
        Activity videos = open(new Intent(home, CommonVideoActivity.class).putExtra("source", "Life"));
        waitFor(() -> findText(videos, "No network connection available") != null);
        assertEquals(View.VISIBLE, videos.findViewById(R.id.common_video_cloud_off).getVisibility());
        assertNotNull(findText(videos, "No network connection available"));
        // The viewer is opened as if from a notification, with a notification count of 0.
        Activity viewer = open(new Intent(home, CommonImageActivity.class).putExtra("fromNotification", true).putExtra("currentNotificationCount", 0));
        assertNotNull(findText(viewer, "No network connection available"));
        ImageItem picked = new ImageItem();
        picked.setUrl("file:///sdcard/picked.jpg");
        // The picked image is only a file URL. Tapping upload while offline must show the
        // no-network text, and no dialog may have been shown anywhere in this test.
        Activity uploader = open(new Intent(home, UploadImageActivity.class).putExtra("ImageInfo", picked).putExtra("showUploadButton", true));
        uploader.findViewById(R.id.upload_image_fab).performClick();
        waitFor(() -> findText(uploader, "No network connection available") != null);
        assertNotNull(findText(uploader, "No network connection available"));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void prefetchSubscribesAndEvictsTheCacheWhenToldTo() throws Exception {
        // On the first launch, with evict_image_cache false, the app must subscribe to both daily
        // topics, fetch remote config, and leave the one daily image in the disk cache under its
        // URL.
        bucket.put("common/dmi-notification-count.json", "{\"dmi\": 1, \"dmv\": 0}");
        bucket.image("daily-motivational-images/DMI-0.jpg");
        bucket.put("remote-config.json", "{\"evict_image_cache\": false}");
        String url = "http://localhost:8321/motivation-bucket/daily-motivational-images/DMI-0.jpg ";
        Activity home = Start.launchApp();
        assertTrue(FirebaseMessaging.getInstance().getTopics().containsAll(Arrays.asList("daily-motivational-images", "daily-motivational-videos")));
        assertEquals(461, FirebaseRemoteConfig.getInstance().getLong("life_image_count"));
        assertNotNull(AppUtility.getCachedImageFile(url, home));

        // Deleting the served image means nothing can refill the cache. On the launch right after
        // the flag turns true, the cached file is still present.
        bucket.file("daily-motivational-images/DMI-0.jpg").delete();
        bucket.put("remote-config.json", "{\"evict_image_cache\": true}");
        home = Start.launchApp();
        assertNotNull(AppUtility.getCachedImageFile(url, home));

        // This is a new final local because the lambda may only capture an effectively final
        // variable, and home is reassigned. Only this third launch is expected to clear the cache,
        // which waitFor polls for.
        final Activity third = Start.launchApp();
        waitFor(() -> AppUtility.getCachedImageFile(url, third) == null);
        assertNull(AppUtility.getCachedImageFile(url, third));
    }

    /**
     * Builds MyFirebaseMessagingService with an intent whose from extra names the topic and whose
     * single data extra is key and value. It runs onCreate and one start command, then waits until
     * a notification with this id is posted. If that id is already posted, the wait ends at once.
     */
    private static Notification deliver(String topic, String key, String value, int id) throws Exception {
        Start.installProviders();
        Intent message = new Intent(RuntimeEnvironment.getApplication(), MyFirebaseMessagingService.class)
                .putExtra("from", topic).putExtra(key, value);
        Robolectric.buildService(MyFirebaseMessagingService.class, message).create().startCommand(0, 1);
        NotificationManager notifications = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        waitFor(() -> shadowOf(notifications).getNotification(id) != null);
        return shadowOf(notifications).getNotification(id);
    }

    @Test
    public void pushedImagePostsNotificationThatOpensTheViewer() throws Exception {
        // Only DMI-12 is put in the bucket, and the posted notification must carry a big picture,
        // so the image is fetched before posting.
        bucket.image("daily-motivational-images/DMI-12.jpg");
        Notification posted = deliver("/topics/daily-motivational-images", "image-id", "DMI-12", 1);
        assertEquals("my_channel_01", posted.getChannelId());
        assertNotNull(posted.extras.getParcelable(Notification.EXTRA_PICTURE));
        // The content intent saves a stack of intents with HomeActivity at the bottom. The top
        // intent is the one opened here as the viewer.
        Intent[] stack = shadowOf(posted.contentIntent).getSavedIntents();
        assertEquals(HomeActivity.class.getName(), stack[0].getComponent().getClassName());
        Activity viewer = open(stack[stack.length - 1]);
        assertEquals(13, ((ViewPager) viewer.findViewById(R.id.common_view_pager)).getAdapter().getCount());
        // Only one log line under the Fabric tag is allowed across the delivery and the viewer.
        assertEquals(1, ShadowLog.getLogsForTag("Fabric").size());
    }

    @Test
    public void pushedVideoPostsNotificationThatPlaysIt() throws Exception {
        // VideosTest.video builds one list entry. The pushed video-id 1 matches the entry made
        // with id 1, so its name day1 becomes the notification text.
        bucket.put("common/daily motivational videos-english-info.json", "[" + VideosTest.video(0, "day0", null) + "," + VideosTest.video(1, "day1", null) + "]");
        Notification posted = deliver("/topics/daily-motivational-videos", "video-id", "1", 2);
        assertEquals("my_channel_02", posted.getChannelId());
        assertEquals("day1", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent[] stack = shadowOf(posted.contentIntent).getSavedIntents();
        // Below the top intent sits home with the Videos tab chosen. The top intent opens the
        // player, which must load the single id yt-day1.
        assertEquals("Videos", stack[stack.length - 2].getStringExtra("tabSelected"));
        Activity player = open(stack[stack.length - 1]);
        assertEquals(Arrays.asList("yt-day1"), ((YouTubePlayerView) player.findViewById(R.id.player)).getPlayer().getVideoIds());

        // A message from another topic must post nothing. deliver returns at once because id 2
        // already exists, the sleep gives the service time to act, and the manager must still hold
        // one notification.
        deliver("/topics/other", "image-id", "DMI-1", 2);
        Thread.sleep(500);
        NotificationManager notifications = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        assertEquals(1, shadowOf(notifications).size());
    }
}
