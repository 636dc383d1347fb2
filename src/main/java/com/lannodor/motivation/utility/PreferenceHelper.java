/*
 * Reads and writes app settings in two private SharedPreferences files named by string resources.
 * The favorites file holds three string sets: favorite images, favorite videos and favorite video
 * info. The common file holds a UUID, a set of upload images, a temporary upload count and the
 * time the last interstitial ad was shown. Set getters return a new HashSet copy of the stored
 * set, empty when nothing is stored, which callers edit and pass back to the matching setter.
 * Every write uses commit, which writes to disk synchronously; its success result is ignored.
 */
package com.lannodor.motivation.utility;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.lannodor.motivation.R;

import java.util.HashSet;
import java.util.UUID;

public class PreferenceHelper {

    public static HashSet<String> getFavoriteImages(Activity activity) {
        SharedPreferences preferences = activity.getSharedPreferences(
                activity.getString(R.string.preference_favorite_file),
                Context.MODE_PRIVATE
        );

        // The stored set must not be modified in place, so a copy is returned that callers may
        // change freely.
        return new HashSet<String>(preferences.getStringSet(
                activity.getString(R.string.preference_favorite_images),
                new HashSet<String>()
        ));
    }

    public static void setFavoriteImages(Activity activity, HashSet<String> favoriteImages) {
        SharedPreferences preferences = activity.getSharedPreferences(
                activity.getString(R.string.preference_favorite_file),
                Context.MODE_PRIVATE
        );
        SharedPreferences.Editor editor = preferences.edit();
        editor.putStringSet(
                activity.getString(R.string.preference_favorite_images),
                favoriteImages
        );
        // commit blocks until the write finishes, so calling it on the main thread stalls the UI
        // for that time.
        editor.commit();
    }

    public static HashSet<String> getFavoriteVideos(Activity activity) {
        SharedPreferences preferences = activity.getSharedPreferences(
                activity.getString(R.string.preference_favorite_file),
                Context.MODE_PRIVATE
        );

        return new HashSet<String>(preferences.getStringSet(
                activity.getString(R.string.preference_favorite_videos),
                new HashSet<String>()
        ));
    }

    public static void setFavoriteVideos(Activity activity, HashSet<String> favoriteVideos) {
        SharedPreferences preferences = activity.getSharedPreferences(
                activity.getString(R.string.preference_favorite_file),
                Context.MODE_PRIVATE
        );
        SharedPreferences.Editor editor = preferences.edit();
        editor.putStringSet(
                activity.getString(R.string.preference_favorite_videos),
                favoriteVideos
        );
        editor.commit();
    }

    /**
     * Same favorites file, but a separate key from the plain favorite video set.
     */
    public static HashSet<String> getFavoriteVideosInfo(Activity activity) {
        SharedPreferences preferences = activity.getSharedPreferences(
                activity.getString(R.string.preference_favorite_file),
                Context.MODE_PRIVATE
        );

        return new HashSet<String>(preferences.getStringSet(
                activity.getString(R.string.preference_favorite_videos_info),
                new HashSet<String>()
        ));
    }

    public static void setFavoriteVideosInfo(Activity activity, HashSet<String> favoriteVideosInfo) {
        SharedPreferences preferences = activity.getSharedPreferences(
                activity.getString(R.string.preference_favorite_file),
                Context.MODE_PRIVATE
        );
        SharedPreferences.Editor editor = preferences.edit();
        editor.putStringSet(
                activity.getString(R.string.preference_favorite_videos_info),
                favoriteVideosInfo
        );
        editor.commit();
    }

    /**
     * Returns null until generateUuid has stored a value.
     */
    public static String getUuid(Activity activity) {
        SharedPreferences sharedPreferences = activity.getSharedPreferences(
                activity.getString(R.string.preference_common_file),
                Context.MODE_PRIVATE
        );

        String uuid = sharedPreferences.getString(activity.getString(R.string.preference_uuid), null);

        return uuid;
    }

    /**
     * Always writes a fresh random UUID, overwriting any stored one, so calling it when getUuid
     * already returns a value changes the stored identity.
     */
    public static String generateUuid(Activity activity) {
        SharedPreferences sharedPreferences = activity.getSharedPreferences(activity.getString(R.string.preference_common_file), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        String uuid = UUID.randomUUID().toString();
        editor.putString(activity.getString(R.string.preference_uuid), uuid);
        editor.commit();

        return uuid;
    }

    public static HashSet<String> getUploadImageList(Activity activity) {
        SharedPreferences sharedPreferences = activity.getSharedPreferences(
                activity.getString(R.string.preference_common_file),
                Context.MODE_PRIVATE
        );

        // Same copy-on-read pattern, but backed by the common file.
        return new HashSet<String>(sharedPreferences.getStringSet(
                activity.getString(R.string.preference_upload_image_list),
                new HashSet<String>()
        ));
    }

    public static void setUploadImageList(Activity activity, HashSet<String> uploadImages) {
        SharedPreferences sharedPreferences = activity.getSharedPreferences(
                activity.getString(R.string.preference_common_file),
                Context.MODE_PRIVATE
        );

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putStringSet(activity.getString(R.string.preference_upload_image_list), uploadImages);
        editor.commit();
    }

    /**
     * Replaces the stored count rather than adding to it.
     */
    public static void setUploadImageTempCount(Activity activity, int count) {
        SharedPreferences sharedPreferences = activity.getSharedPreferences(
                activity.getString(R.string.preference_common_file),
                Context.MODE_PRIVATE
        );

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(activity.getString(R.string.preference_upload_image_temp_count), count);
        editor.commit();
    }

    public static int getUploadImageTempCount(Activity activity) {
        SharedPreferences sharedPreferences = activity.getSharedPreferences(
                activity.getString(R.string.preference_common_file),
                Context.MODE_PRIVATE
        );
        // Defaults to 0 when no count has been stored.
        return sharedPreferences.getInt(activity.getString(R.string.preference_upload_image_temp_count), 0);
    }

    /**
     * Returns 0 when no time has been saved, so the time elapsed since then, computed as now minus
     * the stored value, is the whole current epoch time.
     */
    public static long getInterstitialAdShownTime(Activity activity) {
        SharedPreferences sharedPreferences = activity.getSharedPreferences(
                activity.getString(R.string.preference_common_file),
                Context.MODE_PRIVATE
        );
        return sharedPreferences.getLong(activity.getString(R.string.preference_interstitial_ad_shown_time), 0);
    }

    public static void saveInterstitialAdShownTime(Activity activity) {
        // Wall-clock milliseconds, so changing the device clock shifts any interval measured
        // against this value.
        long currentTime = System.currentTimeMillis();
        SharedPreferences sharedPreferences = activity.getSharedPreferences(activity.getString(R.string.preference_common_file), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong(activity.getString(R.string.preference_interstitial_ad_shown_time), currentTime);
        editor.commit();
    }

}
