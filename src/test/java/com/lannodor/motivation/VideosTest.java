/*
 * Robolectric tests of the app's video screens. Every test first fills the bucket through
 * serveVideos, then launches the app with Start and either drives its screens or, in
 * videoListRules, calls AppUtility directly. video builds one JSON record whose fields all follow
 * from its id and name, so expected texts such as 3:00, 120 views and yt-third can be traced from
 * the arguments. names, tags, languages and tinted read back what is shown, and favourites persist
 * through PreferenceHelper across the screens of one test.
 */
package com.lannodor.motivation;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.youtube.player.YouTubePlayerView;
import com.lannodor.motivation.activities.CommonVideoActivity;
import com.lannodor.motivation.activities.VideoPlayerActivity;
import com.lannodor.motivation.cards.VideoItem;
import com.lannodor.motivation.utility.AppUtility;
import com.lannodor.motivation.utility.PreferenceHelper;

import host.Start;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class VideosTest extends AppTest {

    /**
     * Fields derive from the arguments: video(2, "third", null) gives sourceId yt-third, duration
     * 3:02 and viewCount 122, and a null tag leaves the tag key out entirely. The duration keeps
     * m:ss form only for ids 0 to 9, and tests rewrite a view count by replacing the text 12
     * followed by the id.
     */
    static String video(int id, String name, String tag) {
        return "{\"id\": " + id + ", \"name\": \"" + name + "\", \"source\": \"youtube\", \"sourceId\": \"yt-" + name
                + "\", \"imageUrl\": \"http://localhost:8321/motivation-bucket/thumbs/" + id + ".jpg\", \"url\": \"https://youtu.be/"
                + name + "\", \"duration\": \"3:0" + id + "\", \"viewCount\": \"12" + id + "\"" + (tag == null ? "" : ", \"tag\": \"" + tag + "\"") + "}";
    }

    private void serveVideos() throws Exception {
        // Of the daily file's three videos the daily test expects only day1 and day0, which
        // matches the dmv count of 2 here.
        bucket.put("common/dmi-notification-count.json", "{\"dmi\": 0, \"dmv\": 2}");
        // Only id 0, first, carries the New tag; since lists show newest first it is the last row,
        // which lets tests check that a reused row drops the tag.
        bucket.put("common/life-english-info.json", "[" + video(0, "first", "New") + "," + video(1, "second", null) + "," + video(2, "third", null) + "]");
        bucket.put("common/life-hindi-info.json", "[" + video(0, "hindi", null) + "," + video(1, "hindi1", null) + "," + video(2, "hindi2", null) + "]");
        bucket.put("common/daily motivational videos-english-info.json", "[" + video(0, "day0", null) + "," + video(1, "day1", null) + "," + video(2, "day2", null) + "]");
    }

    /** From the start: Videos tab, then the Life card. */
    private CommonVideoActivity lifeVideos() throws Exception {
        Activity home = Start.launchApp();
        home.findViewById(R.id.action_videos).performClick();
        Start.settle(home);
        GridView categories = home.findViewById(R.id.motivational_video_grid_view);
        assertEquals(7, categories.getAdapter().getCount());
        assertNotNull(findText(categories, "Success Stories"));
        // Position 1 is clicked with its child view and id 0, and openNext then returns the
        // activity that the click started.
        categories.performItemClick(categories.getChildAt(1), 1, 0);
        return openNext();
    }

    /**
     * Both the list-card and the grid-cell name ids are collected, so one helper serves the
     * RecyclerView and the wide-screen GridView.
     */
    private static List<String> names(View list) {
        List<String> names = new ArrayList<>();
        ViewGroupWalk.collect(list, R.id.video_list_card_view_name, names);
        ViewGroupWalk.collect(list, R.id.video_grid_view_item_name, names);
        return names;
    }

    /**
     * An untagged row adds "" only while its tag view stays VISIBLE, since ViewGroupWalk skips
     * hidden views; a GONE tag view would drop out instead.
     */
    private static List<String> tags(View list) {
        List<String> tags = new ArrayList<>();
        ViewGroupWalk.collect(list, R.id.video_list_tag, tags);
        return tags;
    }

    private static Spinner languages(Activity activity) {
        return (Spinner) ((Toolbar) activity.findViewById(R.id.common_video_toolbar)).getMenu().findItem(R.id.spinner).getActionView();
    }

    /**
     * A fresh MULTIPLY filter of the resolved colour is compared by equals with the icon's filter,
     * so an icon with no filter or another mode gives false.
     */
    private static boolean tinted(ImageView icon, int colour) {
        return new PorterDuffColorFilter(ContextCompat.getColor(icon.getContext(), colour), PorterDuff.Mode.MULTIPLY).equals(icon.getColorFilter());
    }

    @Test
    public void videosTabOpensCategoryListNewestFirstWithLanguages() throws Exception {
        serveVideos();
        CommonVideoActivity life = lifeVideos();
        assertEquals("Life", ((Toolbar) life.findViewById(R.id.common_video_toolbar)).getTitle());
        RecyclerView list = life.findViewById(R.id.common_video_list);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(Arrays.asList("third", "second", "first"), names(list));
        // Child 2 is the oldest video, video(0, "first", "New"), so it shows 3:00, 120 with the
        // views suffix, and New; child 0 is third, which has no tag.
        View first = list.getChildAt(2);
        assertEquals("3:00", ((TextView) first.findViewById(R.id.video_list_card_view_duration)).getText().toString());
        assertEquals("120 views", ((TextView) first.findViewById(R.id.video_list_card_view_count)).getText().toString());
        assertEquals("New", ((TextView) first.findViewById(R.id.video_list_tag)).getText().toString());
        assertEquals("", ((TextView) list.getChildAt(0).findViewById(R.id.video_list_tag)).getText().toString());

        languages(life).setSelection(1);
        Start.settle(life);
        assertEquals(Arrays.asList("hindi2", "hindi1", "hindi"), names(list));
        // the row that showed the tag now shows an untagged video
        assertEquals(Arrays.asList("", "", ""), tags(list));
    }

    @Test
    public void loadsCutShortByALanguageChangeOrAPause() throws Exception {
        serveVideos();
        Activity home = Start.launchApp();
        List<Runnable> loads = new ArrayList<>();
        // Paused AsyncTasks are handed to this list instead of running, so the test decides when
        // each load's work runs and in which order.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        ActivityController<CommonVideoActivity> controller = Robolectric.buildActivity(CommonVideoActivity.class,
                new Intent(home, CommonVideoActivity.class).putExtra("source", "Life")).setup();
        CommonVideoActivity life = controller.get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // hindi is chosen while the english load has not run yet
        languages(life).setSelection(1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The english load runs before the hindi one, yet the hindi rows are expected, so a load
        // started before a language change must not replace the newer list.
        loads.forEach(Runnable::run);
        Start.settle(life);
        RecyclerView list = life.findViewById(R.id.common_video_list);
        assertEquals(Arrays.asList("hindi2", "hindi1", "hindi"), names(list));

        // english is chosen, and the screen pauses before its load runs
        languages(life).setSelection(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The pause and resume fall between queuing the english load and running it; afterwards
        // the english rows and a GONE progress bar are expected.
        controller.pause().resume();
        loads.forEach(Runnable::run);
        Start.settle(life);
        assertEquals(Arrays.asList("third", "second", "first"), names(list));
        assertEquals(View.GONE, life.findViewById(R.id.common_image_progress_bar).getVisibility());
    }

    @Test
    public void favouriteToggleInListShowsInMyFavouriteVideos() throws Exception {
        serveVideos();
        CommonVideoActivity life = lifeVideos();
        RecyclerView list = life.findViewById(R.id.common_video_list);
        // Child 0 is the newest video, third, so the favourite set must hold its source id
        // yt-third.
        ImageView icon = list.getChildAt(0).findViewById(R.id.video_list_favourite_icon);
        assertTrue(tinted(icon, R.color.colorGrey));
        icon.performClick();
        assertTrue(tinted(icon, R.color.colorYellow));
        assertEquals(new HashSet<>(Arrays.asList("yt-third")), PreferenceHelper.getFavoriteVideos(life));

        Activity home = Start.launchApp();
        home.findViewById(R.id.action_favourite).performClick();
        Start.settle(home);
        GridView tiles = home.findViewById(R.id.favourite_image_grid_view);
        // Tile 1 of the favourites grid opens the favourite videos list, another
        // CommonVideoActivity, which must show only the stored video.
        tiles.performItemClick(tiles.getChildAt(1), 1, 0);
        CommonVideoActivity favourites = openNext();
        RecyclerView saved = favourites.findViewById(R.id.common_video_list);
        assertEquals(Arrays.asList("third"), names(saved));
        ImageView savedIcon = saved.getChildAt(0).findViewById(R.id.video_list_favourite_icon);
        assertTrue(tinted(savedIcon, R.color.colorYellow));

        // the served view count changes before the video is taken out of the favourites
        bucket.put("common/life-english-info.json", "[" + video(0, "first", "New") + "," + video(1, "second", null) + "," + video(2, "third", null).replace("122", "999") + "]");
        // Only the viewCount of id 2 contains 122, so the served record now differs from the one
        // stored when it was favourited; the icon must still be yellow and one click must empty
        // both stores.
        RecyclerView refreshed = lifeVideos().findViewById(R.id.common_video_list);
        ImageView refreshedIcon = refreshed.getChildAt(0).findViewById(R.id.video_list_favourite_icon);
        assertTrue(tinted(refreshedIcon, R.color.colorYellow));
        refreshedIcon.performClick();
        assertTrue(PreferenceHelper.getFavoriteVideos(favourites).isEmpty());
        assertTrue(PreferenceHelper.getFavoriteVideosInfo(favourites).isEmpty());
        assertNotNull(findText(open(favourites.getIntent()), "No favourite videos yet"));
    }

    @Test
    public void dailyVideosReadFromTheCountDown() throws Exception {
        serveVideos();
        Activity home = Start.launchApp();
        ((ViewPager) home.findViewById(R.id.home_pager_adapter)).setCurrentItem(1);
        Start.settle(home);
        // Page 1 of the home pager shows the daily list, and the CommonVideoActivity opened below
        // must agree with it for the same source.
        assertEquals(Arrays.asList("day1", "day0"), names(home.findViewById(R.id.daily_video_list)));

        CommonVideoActivity daily = open(new Intent(home, CommonVideoActivity.class).putExtra("source", "Daily Motivational Videos"));
        assertEquals(Arrays.asList("day1", "day0"), names(daily.findViewById(R.id.common_video_list)));
    }

    @Test
    public void listTapPlaysTheTappedVideo() throws Exception {
        serveVideos();
        CommonVideoActivity life = lifeVideos();
        RecyclerView list = life.findViewById(R.id.common_video_list);
        // Child 1 is second, so the player gets videoPosition 1 and starts at index 1 of the full
        // newest-first id list.
        list.getChildAt(1).performClick();
        VideoPlayerActivity player = openNext();
        assertEquals(1, player.getIntent().getIntExtra("videoPosition", -1));

        YouTubePlayerView.Player youTube = ((YouTubePlayerView) player.findViewById(R.id.player)).getPlayer();
        assertEquals(Arrays.asList("yt-third", "yt-second", "yt-first"), youTube.getVideoIds());
        assertEquals(1, youTube.getStartIndex());
        assertEquals(0, youTube.getStartTimeMillis());
        assertTrue(youTube.isPlaying());
        // The Answers stub logs each event under the Answers tag, so this checks that the played
        // video's name was reported.
        assertTrue(ShadowLog.getLogsForTag("Answers").stream().anyMatch(log -> log.msg.contains("second")));

        player.onBackPressed();
        assertTrue(player.isFinishing());
        assertNull(shadowOf(player).getNextStartedActivity());
    }

    /**
     * The w800dp-h600dp qualifier selects the wide layout, where the GridView is expected visible
     * with its own favourite icons and tags.
     */
    @Test
    @Config(qualifiers = "w800dp-h600dp")
    public void wideScreenGridTogglesFavouriteAndPlaysTheTappedVideo() throws Exception {
        serveVideos();
        CommonVideoActivity life = lifeVideos();
        GridView grid = life.findViewById(R.id.common_video_list_grid_view);
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(Arrays.asList("third", "second", "first"), names(grid));

        ImageView icon = grid.getChildAt(2).findViewById(R.id.video_grid_favourite_icon);
        icon.performClick();
        assertTrue(tinted(icon, R.color.colorYellow));
        assertEquals(new HashSet<>(Arrays.asList("yt-first")), PreferenceHelper.getFavoriteVideos(life));

        // the served view count changes before the video is taken out of the favourites
        bucket.put("common/life-english-info.json", "[" + video(0, "first", "New").replace("120", "999") + "," + video(1, "second", null) + "," + video(2, "third", null) + "]");
        // The replace changes only the viewCount 120 of id 0; the relaunched grid must still treat
        // first as a favourite, and clicking its icon must clear both stores.
        life = lifeVideos();
        grid = life.findViewById(R.id.common_video_list_grid_view);
        icon = grid.getChildAt(2).findViewById(R.id.video_grid_favourite_icon);
        icon.performClick();
        assertTrue(tinted(icon, R.color.colorGrey));
        assertTrue(PreferenceHelper.getFavoriteVideos(life).isEmpty());
        assertTrue(PreferenceHelper.getFavoriteVideosInfo(life).isEmpty());

        grid.performItemClick(grid.getChildAt(2), 2, 0);
        VideoPlayerActivity player = openNext();
        assertEquals(2, ((YouTubePlayerView) player.findViewById(R.id.player)).getPlayer().getStartIndex());

        // the grid reuses the cell that showed the tag for an untagged video
        assertEquals("New", ((TextView) grid.getChildAt(2).findViewById(R.id.video_grid_view_tag)).getText().toString());
        // Cell 2 is passed as convertView for position 0, the untagged third, so the adapter
        // rebinds the very view that showed New.
        View reused = grid.getAdapter().getView(0, grid.getChildAt(2), grid);
        assertEquals("", ((TextView) reused.findViewById(R.id.video_grid_view_tag)).getText().toString());
    }

    @Test
    public void videoListRules() throws Exception {
        serveVideos();
        bucket.put("common/sport-english-info.json", "[" + video(0, "ok", null) + ", {\"id\": 1, \"name\": \"no source id\"}]");
        Activity home = Start.launchApp();
        HashSet<String> favourites = new HashSet<>(Arrays.asList("yt-second"));
        // favourites holds source ids; yt-second must mark the item whose sourceId it is.
        List<VideoItem> all = AppUtility.loadImageInfoList(home, "Life", "english", favourites);
        assertEquals(3, all.size());
        JSONObject newest = new JSONObject(all.get(0).toString());
        assertEquals(2, newest.getInt("id"));
        assertEquals("https://youtu.be/third", newest.getString("url"));
        assertEquals("youtube", newest.getString("source"));
        assertNull(all.get(0).getTag());
        assertEquals("New", all.get(2).getTag());
        assertTrue(all.get(1).isFavorite());
        assertFalse(all.get(0).isFavorite());
        // a video without its required fields ends the list where it stands
        assertEquals(Arrays.asList(), AppUtility.loadImageInfoList(home, "Sport", "english", favourites));

        // Index 0 yields only the video with id 0, and index 3, past the last of three, yields an
        // empty list.
        List<VideoItem> fromIndex = AppUtility.loadImageInfoListFrom(home, "Life", "english", favourites, 0);
        assertEquals(1, fromIndex.size());
        assertEquals("first", fromIndex.get(0).getName());
        assertTrue(AppUtility.loadImageInfoListFrom(home, "Life", "english", favourites, 3).isEmpty());

        // Expected widths are a base width minus the 26 margin, times the second argument: 400
        // with 2f gives 348, 600 gives 174, 1000 gives 224 and 1600 gives 294.
        assertEquals((200 - 26) * 2, AppUtility.calculateItemWidth(400, 2f, 26));
        assertEquals(200 - 26, AppUtility.calculateItemWidth(600, 1f, 26));
        assertEquals(250 - 26, AppUtility.calculateItemWidth(1000, 1f, 26));
        assertEquals(320 - 26, AppUtility.calculateItemWidth(1600, 1f, 26));
    }
}
