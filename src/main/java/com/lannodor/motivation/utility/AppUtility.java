/*
 * Static helpers with no shared state, used by screens of a motivation app. The network readers
 * build a bucket folder URL from string resources, pass it through encodeUrl, fetch JSON with
 * HttpUtil.fetchUrl, and map each video object through populateVideoFromJson. Image and
 * favourite-video records are kept as JSON strings in sets read and written through
 * PreferenceHelper. The rest covers a Fresco disk-cache lookup, file copying, building image
 * paths, grid column widths and registering a MoPub native ad renderer. Failures are logged and
 * turned into empty or default results rather than thrown.
 */
package com.lannodor.motivation.utility;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.util.Log;

import com.facebook.binaryresource.BinaryResource;
import com.facebook.binaryresource.FileBinaryResource;
import com.facebook.cache.common.CacheKey;
import com.facebook.imagepipeline.cache.DefaultCacheKeyFactory;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.request.ImageRequest;
import com.mopub.nativeads.MoPubRecyclerAdapter;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.ViewBinder;
import com.lannodor.motivation.R;
import com.lannodor.motivation.activities.CommonVideoActivity;
import com.lannodor.motivation.cards.ImageItem;
import com.lannodor.motivation.cards.VideoItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppUtility {

    /**
     * Scans the fetched array for the first object whose "id" equals targetId and stops there. If
     * the fetch returns null, no id matches or parsing fails, the caller gets the fresh VideoItem
     * with nothing set. A failure partway through population leaves it partly filled.
     */
    public static VideoItem findVideoById(String fileUrl, int targetId) {
        VideoItem item = new VideoItem();
        HttpUtil httpUtil = new HttpUtil();
        String json = httpUtil.fetchUrl(encodeUrl(fileUrl));
        if (json != null) {
            try {
                JSONArray jArray = new JSONArray(json);
                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject jsonObj = jArray.getJSONObject(i);
                    if (targetId == jsonObj.getInt("id")) {
                        populateVideoFromJson(jsonObj, item);
                        break;
                    }
                }
            } catch (Exception e) {
                Log.e("Utility", "Failed to Parse Json.Reason", e);
            }
        }
        return item;
    }

    public static int getDmiCount(Activity activity) {
        HttpUtil httpUtil = new HttpUtil();
        String dmiNotificationCountUrl = getDmiCountUrl(activity);
        // -1 is the result whenever fetchUrl returns null or the JSON has no integer "dmi" field,
        // so callers can tell "unknown" from a real count of zero.
        int dmiCount = -1;
        String message = null;
        dmiNotificationCountUrl = encodeUrl(dmiNotificationCountUrl);
        String dmiNotificationCountJson = httpUtil.fetchUrl(dmiNotificationCountUrl);
        if (dmiNotificationCountJson != null) {
            try {
                JSONObject dmiCountObj = new JSONObject(dmiNotificationCountJson);
                dmiCount = dmiCountObj.getInt("dmi");
            } catch (JSONException e) {
                message = "Failed to Get Current DMI Notification Count From Url.Reason";
                Log.e("Utility", message, e);
            }
        }
        return dmiCount;
    }

    public static int getDmvCount(Activity activity) {
        HttpUtil httpUtil = new HttpUtil();
        int dmvCount = -1;
        // Reads the same count URL as getDmiCount and takes its "dmv" field instead, returning -1
        // on a null fetch or a parse failure.
        String dmvNotificationCountUrl = getDmiCountUrl(activity);
        dmvNotificationCountUrl = encodeUrl(dmvNotificationCountUrl);
        String dmvNotificationCountJson = httpUtil.fetchUrl(dmvNotificationCountUrl);
        if (dmvNotificationCountJson != null) {
            try {
                JSONObject dmvCountObj = new JSONObject(dmvNotificationCountJson);
                dmvCount = dmvCountObj.getInt("dmv");
            } catch (JSONException e) {
                String message = "Failed to Get Current DMV Notification Count From Url.Reason";
                Log.e("Utility", message, e);
            }
        }
        return dmvCount;
    }

    /**
     * Looks the image up only in Fresco's main disk cache and never fetches it. The result is null
     * when no request can be built from the string, the key is absent, or the cache returns no
     * resource.
     */
    public static File getCachedImageFile(String imageUrl, Context context) {
        File file = null;
        ImageRequest imageRequest = ImageRequest.fromUri(imageUrl);
        if (imageRequest == null) {
            return null;
        }
        // The encoded-image key is derived from the request, so the key matches one Fresco wrote
        // when it downloaded the same URI.
        CacheKey cacheKey = DefaultCacheKeyFactory.getInstance().getEncodedCacheKey(imageRequest, context);
        if (ImagePipelineFactory.getInstance().getMainFileCache().hasKey(cacheKey)) {
            BinaryResource resource = ImagePipelineFactory.getInstance().getMainFileCache().getResource(cacheKey);
            if (resource == null) {
                return null;
            }
            // The cast relies on the main file cache handing back file-backed resources, which is
            // what lets getFile return a path on disk.
            FileBinaryResource cacheresource = (FileBinaryResource) resource;
            file = cacheresource.getFile();
        }
        return file;
    }

    public static String getFileName(Context context, Uri uri) {
        // An empty string, not null, is returned for a null uri, a scheme other than file or
        // content, a query with no rows, or any exception.
        String result = "";
        if (uri != null) {
            try {
                if ("file".equals(uri.getScheme())) {
                    File file = new File(uri.getPath());
                    result = file.getName();
                } else if ("content".equals(uri.getScheme())) {
                    // The cursor is closed however the lookup ends.
                    try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
                        if (cursor != null && cursor.moveToFirst()) {
                            int displayNameColumnIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                            result = cursor.getString(displayNameColumnIndex);
                        }
                    }
                }
            } catch (Exception e) {
                Log.e("Utility", "Failed to get FileName from uri", e);

            }
        }
        return result;
    }

    /**
     * The three builders chain, each appending one resource string, giving base URL + bucket name
     * + video folder + count file name. The resources must include their own separators, because
     * no slash is added here.
     */
    public static String getS3BucketUrl(Activity activity) {
        return activity.getString(R.string.s3_base_url)
                + activity.getString(R.string.s3_bucket_name);
    }


    public static String getCommonVideoFolderUrl(Activity activity) {
        return getS3BucketUrl(activity) +
                activity.getString(R.string.common_video_folder_url);
    }

    public static String getDmiCountUrl(Activity activity) {
        return getCommonVideoFolderUrl(activity) +
                activity.getString(R.string.dmi_notification_count);
    }

    public static List<ImageItem> loadImageInfos(Activity activity) {
        // Each stored string is one JSON object with "url", "id" and "timeStamp". The result is
        // sorted newest first by the nested comparator.
        List<ImageItem> result = new ArrayList<>();
        HashSet<String> imageInfoSet = PreferenceHelper.getUploadImageList(activity);
        try {
            // The catch wraps the whole loop. One unparsable entry stops the scan, skips the sort,
            // and returns the items read so far in set order.
            for (String imageInfoJsonStr : imageInfoSet) {
                JSONObject imageInfoJson = new JSONObject(imageInfoJsonStr);
                ImageItem imageItem = new ImageItem();
                imageItem.setUrl(imageInfoJson.getString("url"));
                imageItem.setId(imageInfoJson.getString("id"));
                imageItem.setTimeStamp(imageInfoJson.getLong("timeStamp"));
                result.add(imageItem);
            }
            Collections.sort(result, new ImageInfoTimeComparator());

        } catch (Exception e) {
            Log.e("Utility", "Failed to Upload Image Info from Shared preferences", e);
        }
        return result;
    }

    /**
     * Matches on the stored "id" only. The first match is removed and the reduced set is saved at
     * once, and nothing is written when no entry matches.
     */
    public static void deleteImageInfo(Activity activity, ImageItem imageItem) {
        HashSet<String> imageInfoSet = PreferenceHelper.getUploadImageList(activity);
        try {
            Iterator<String> iterator = imageInfoSet.iterator();
            while (iterator.hasNext()) {
                String imageInfoJsonStr = iterator.next();
                JSONObject imageInfoJson = new JSONObject(imageInfoJsonStr);
                String imageId = imageInfoJson.getString("id");
                if (imageId.equals(imageItem.getId())) {
                    iterator.remove();
                    PreferenceHelper.setUploadImageList(activity, imageInfoSet);
                    break;
                }
            }
        } catch (Exception e) {
            Log.e("Utility", "Failed to Delete Image Info from Shared preferences", e);
        }
    }

    public static void setupNativeAdRenderer(MoPubRecyclerAdapter adapter) {
        // Each id names a view in native_ad_layout that the renderer fills with the matching ad
        // field. The layout must contain all five ids.
        final ViewBinder viewBinder = new ViewBinder.Builder(R.layout.native_ad_layout)
                .titleId(R.id.ad_title)
                .textId(R.id.ad_body)
                .iconImageId(R.id.ad_icon)
                .callToActionId(R.id.ad_call_to_action)
                .privacyInformationIconImageId(
                        R.id.native_ad_privacy_information_icon_image)
                .build();
        final MoPubStaticNativeAdRenderer adRenderer = new MoPubStaticNativeAdRenderer(viewBinder);
        adapter.registerAdRenderer(adRenderer);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // False when there is no active network. Otherwise true while that network is connected or
        // still connecting.
        return (activeNetworkInfo != null) && (activeNetworkInfo.isConnectedOrConnecting());
    }

    public static boolean shouldRefreshImageInfos(Activity activity) {
        long imageInfoInterstitalShownTime =
                PreferenceHelper.getInterstitialAdShownTime(activity);
        // True once at least 3 × 60 × 1000 = 180000 ms (three minutes) have passed since the
        // stored interstitial time. For example, a time stored 200000 ms ago gives true, and one
        // stored 100000 ms ago gives false.
        return (System.currentTimeMillis() - imageInfoInterstitalShownTime) >= (3 * 60 * 1000);
    }

    public static void fillPlaceholders(ArrayList<VideoItem> itemList) {
        // Appends exactly 1000 VideoItems with no fields set, after any items the list already
        // holds.
        for (int i = 0; i < 1000; i++) {
            VideoItem item = new VideoItem();
            itemList.add(item);
        }
    }

    public static ArrayList<VideoItem> loadSavedVideos(CommonVideoActivity activity) {
        ArrayList<VideoItem> videoItemList = new ArrayList<VideoItem>();
        HashSet<String> videosInfoSet = PreferenceHelper.getFavoriteVideosInfo(activity);
        // Each entry is parsed in its own try, so a bad entry is logged and skipped while the rest
        // still load. The order follows the set's iteration order.
        for (String videosInfoJsoStr : videosInfoSet) {
            try {
                JSONObject videoJson = new JSONObject(videosInfoJsoStr);
                VideoItem item = new VideoItem();
                populateVideoFromJson(videoJson, item);
                // Every item loaded from this set is a saved favourite, so the flag is set
                // unconditionally here instead of being read from JSON.
                item.setFavorite(true);
                videoItemList.add(item);
            } catch (Exception e) {
                String message = "Failed to Parse Json.Reason";
                Log.e("Utility", message, e);
            }
        }
        return videoItemList;
    }

    /**
     * Removes the stored favourite entries of the video with this sourceId, whatever its other
     * fields held when it was added.
     */
    public static void removeFavoriteVideoInfo(HashSet<String> videosInfoSet, String sourceId) {
        Iterator<String> iterator = videosInfoSet.iterator();
        while (iterator.hasNext()) {
            try {
                // optString gives an empty string for an entry with no "sourceId". An unparsable
                // entry is logged and left in the set.
                if (sourceId.equals(new JSONObject(iterator.next()).optString("sourceId"))) {
                    iterator.remove();
                }
            } catch (JSONException e) {
                Log.e("Utility", "Failed to Parse Json.Reason", e);
            }
        }
    }

    public static ArrayList loadImageInfoListFrom(Activity activity, String category,
                                                  String subCategory,
                                                  HashSet<String> favoriteIdList,
                                                  int currentListLoadMoreIndex) {
        // The file name is the lower-cased category, the subcategory as given, and "info.json",
        // joined by dashes. For example, "Life" and "english" give "life-english-info.json".
        String jsonFileName = category.toLowerCase() + "-" + subCategory + "-" + "info.json";
        ArrayList<VideoItem> infoList = new ArrayList();
        String fetchUrl = getCommonVideoFolderUrl(activity) + jsonFileName;
        fetchUrl = encodeUrl(fetchUrl);
        HttpUtil httpUtil = new HttpUtil();
        String json = httpUtil.fetchUrl(fetchUrl);
        if (json != null) {
            try {
                JSONArray jArray = new JSONArray(json);
                // Walks down from currentListLoadMoreIndex to 0, so it returns the first index+1
                // objects in reverse order. An index at or past the array length throws on the
                // first step, and the list comes back empty.
                for (int i = currentListLoadMoreIndex; i >= 0; i--) {
                    JSONObject jsonObj = jArray.getJSONObject(i);
                    VideoItem item = new VideoItem();
                    populateVideoFromJson(jsonObj, item);
                    // favoriteIdList holds sourceIds, not numeric ids, which is what lets it mark
                    // items saved through the favourites set.
                    item.setFavorite(favoriteIdList.contains(item.getSourceId()));
                    infoList.add(item);
                }
            } catch (Exception e) {
                Log.e("Utility", "Failed to Parse Json.Reason", e);
            }
        }
        return infoList;
    }

    /**
     * Same fetch and file naming as loadImageInfoListFrom, but over the whole array.
     */
    public static ArrayList loadImageInfoList(Activity activity,
                                              String category,
                                              String subCategory,
                                              HashSet<String> favoriteIdList) {
        String jsonFileName = category.toLowerCase() + "-" + subCategory + "-" + "info.json";
        String fetchUrl = getCommonVideoFolderUrl(activity) + jsonFileName;
        ArrayList<VideoItem> infoList = new ArrayList();
        fetchUrl = encodeUrl(fetchUrl);
        HttpUtil httpUtil = new HttpUtil();
        String json = httpUtil.fetchUrl(fetchUrl);
        if (json != null) {
            try {
                JSONArray videosArray = new JSONArray(json);
                // Iterates from the last element to the first, so the returned list is the JSON
                // array reversed. A parse failure keeps the items already added.
                for (int i = videosArray.length() - 1; i >= 0; i--) {
                    JSONObject jsonObj = videosArray.getJSONObject(i);
                    VideoItem item = new VideoItem();
                    populateVideoFromJson(jsonObj, item);
                    item.setFavorite(favoriteIdList.contains(item.getSourceId()));
                    infoList.add(item);
                }
            } catch (Exception e) {
                Log.e("Utility", "Failed to Parse Json.Reason", e);
            }
        }
        return infoList;
    }

    public static void copyFile(File inputFile, File outputFile) {
        try (FileInputStream in = new FileInputStream(inputFile);
             FileOutputStream out = new FileOutputStream(outputFile)) {

            // Copies in 1 KB chunks, and writes only the bytes each read returned.
            byte[] buffer = new byte[1024];
            int read;
            // read returns -1 at end of stream, and the loop stops there. On an IOException the
            // output file may be left partly written; both streams are closed either way.
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            Log.e("Utility", "Failed to Copy File.Reason", e);
        }
    }

    /**
     * Shared mapping for every video parser here. "id", "name", "source", "sourceId", "imageUrl",
     * "url", "duration" and "viewCount" are required, and a missing one throws JSONException after
     * the earlier setters have already run. Only "tag" is optional.
     */
    private static void populateVideoFromJson(JSONObject jsonObj,
                                              VideoItem item) throws JSONException {
        int id = jsonObj.getInt("id");
        item.setId(id);
        String name = jsonObj.getString("name");
        item.setName(name);
        String source = jsonObj.getString("source");
        item.setSource(source);
        String sourceId = jsonObj.getString("sourceId");
        item.setSourceId(sourceId);
        String imageUrl = jsonObj.getString("imageUrl");
        item.setImageUrl(imageUrl);
        String url = jsonObj.getString("url");
        item.setUrl(url);
        String duration = jsonObj.getString("duration");
        item.setDuration(duration);
        String viewCount = jsonObj.getString("viewCount");
        item.setViewCount(viewCount);
        if (jsonObj.has("tag")) {
            String tag = jsonObj.getString("tag");
            item.setTag(tag);
        }
    }

    /**
     * Does blocking network I/O on the calling thread. Returns null on a bad URL or an I/O error,
     * and whatever decodeStream returns when the data isn't an image.
     */
    public static Bitmap fetchBitmap(String url) {
        HttpURLConnection connection = null;
        String message = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream inputStream = connection.getInputStream();
            // The bitmap is fully decoded before the return leaves the try, so the disconnect in
            // finally can't cut the stream short.
            Bitmap myBitmap = BitmapFactory.decodeStream(inputStream);
            return myBitmap;
        } catch (MalformedURLException e) {
            message = "Failed to Get BitMap From Url.Reason";
            Log.e("Utility", message, e);
        } catch (IOException e) {
            message = "Failed to Get BitMap From Url..Reason";
            Log.e("Utility", message, e);
        } finally {
            // Releases the connection and its stream, whether the fetch succeeded or not.
            if (connection != null) {
                connection.disconnect();
            }
        }
        return null;
    }

    public static String encodeUrl(String url) {
        String encodedUrl = url;
        try {
            encodedUrl = URLEncoder.encode(url, "UTF-8");
            encodedUrl = encodedUrl.replace("%3A", ":");
            encodedUrl = encodedUrl.replace("%2F", "/");
            encodedUrl = encodedUrl.replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported, so in practice this branch is not reached. If it were,
            // the unencoded url would be returned.
            Log.e("Utility", "Failed to encode url", e);
        }
        return encodedUrl;
    }

    public static String buildImagePath(String imageName, String imageId) {
        String imageFolderPath = null;
        // language-specific prefixes are checked before the plain ones they start with
        if (imageId.startsWith("LIFE-HINDI-")) {
            imageFolderPath = imageName + "/" +
                    "life-hindi-images";
        } else if (imageId.startsWith("BUSINESS-HINDI-")) {
            imageFolderPath = imageName + "/" +
                    "business-hindi-images";
        } else if (imageId.startsWith("HAF-HINDI-")) {
            imageFolderPath = imageName + "/" +
                    "health-and-fitness-hindi-images";
        } else if (imageId.startsWith("STUDY-HINDI-")) {
            imageFolderPath = imageName + "/" +
                    "study-hindi-images";
        } else if (imageId.startsWith("SPORT-HINDI-")) {
            imageFolderPath = imageName + "/" +
                    "sport-hindi-images";

        } else if (imageId.startsWith("LIFE-MARATHI-")) {
            imageFolderPath = imageName + "/" +
                    "life-marathi-images";
        } else if (imageId.startsWith("BUSINESS-MARATHI-")) {
            imageFolderPath = imageName + "/" +
                    "business-marathi-images";
        } else if (imageId.startsWith("HAF-MARATHI-")) {
            imageFolderPath = imageName + "/" +
                    "health-and-fitness-marathi-images";
        } else if (imageId.startsWith("STUDY-MARATHI-")) {
            imageFolderPath = imageName + "/" +
                    "study-marathi-images";
        } else if (imageId.startsWith("SPORT-MARATHI-")) {
            imageFolderPath = imageName + "/" +
                    "sport-marathi-images";

        } else if (imageId.startsWith("DMI-")) {
            imageFolderPath = imageName + "/" +
                    "daily-motivational-images";
        } else if (imageId.startsWith("LIFE-")) {
            imageFolderPath = imageName + "/" +
                    "life-images";
        } else if (imageId.startsWith("BUSINESS-")) {
            imageFolderPath = imageName + "/" +
                    "business-images";
        } else if (imageId.startsWith("HAF-")) {
            imageFolderPath = imageName + "/" +
                    "health-and-fitness-images";
        } else if (imageId.startsWith("STUDY-")) {
            imageFolderPath = imageName + "/" +
                    "study-images";
        } else if (imageId.startsWith("SPORT-")) {
            imageFolderPath = imageName + "/" +
                    "sport-images";
        } else if (imageId.startsWith("BASE-")) {
            imageFolderPath = imageName + "/" +
                    "base-images";
        } else {
            return null;
        }
        // For example, imageName "img" and imageId "LIFE-HINDI-12" give
        // "img/life-hindi-images/LIFE-HINDI-12.jpg". An id with no known prefix has already
        // returned null, so callers must handle null.
        return imageFolderPath + "/" + imageId + ".jpg";
    }

    public static HashMap getImageCounts(Activity activity) {
        // Values mix a Boolean under the evict-cache key and Integers under the count keys, hence
        // the Object value type and the raw return. All values are fixed here, and the keys come
        // from string resources.
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put(activity.getString(R.string.evict_image_cache), false);
        hashMap.put(activity.getString(R.string.life_image_count), 461);
        hashMap.put(activity.getString(R.string.business_image_count), 115);
        hashMap.put(activity.getString(R.string.health_and_fitness_image_count), 109);
        hashMap.put(activity.getString(R.string.study_image_count), 133);
        hashMap.put(activity.getString(R.string.sport_image_count), 139);
        hashMap.put(activity.getString(R.string.life_hindi_image_count), 33);
        hashMap.put(activity.getString(R.string.life_marathi_image_count), 24);
        hashMap.put(activity.getString(R.string.business_hindi_image_count), 29);
        hashMap.put(activity.getString(R.string.business_marathi_image_count), 15);
        hashMap.put(activity.getString(R.string.health_and_fitness_hindi_image_count), 9);
        hashMap.put(activity.getString(R.string.health_and_fitness_marathi_image_count), 7);
        hashMap.put(activity.getString(R.string.study_hindi_image_count), 6);
        hashMap.put(activity.getString(R.string.study_marathi_image_count), 11);
        hashMap.put(activity.getString(R.string.sport_hindi_image_count), 10);
        hashMap.put(activity.getString(R.string.sport_marathi_image_count), 8);
        hashMap.put(activity.getString(R.string.base_image_count), 41);
        return hashMap;
    }

    /**
     * Picks a column count from the width: 2 below 480, 3 up to 900, 4 up to 1500, and 5 above
     * that. It then subtracts padding and scales. For example, width 600, padding 4 and scale 2.0
     * give 600/3 = 200, then (200 − 4) × 2.0 = 392.
     */
    public static int calculateItemWidth(int width, float scaleFactor, int padding) {
        int columnWidthDp;
        if ((width >= 480) && (width <= 900))
            columnWidthDp = width / 3;
        else if ((width > 900) && (width <= 1500))
            columnWidthDp = width / 4;
        else if ((width > 1500))
            columnWidthDp = width / 5;
        else
            columnWidthDp = width / 2;
        //columnWidthDp - margin then convert to px
        return (int) ((columnWidthDp - padding) * scaleFactor);
    }

    public static int asInt(int value) {
        // Every int converts to a double exactly, so the cast back returns the same value. For
        // example, 7 gives 7.
        return (int) (value * 1.0);
    }

    /**
     * The same column rule as calculateItemWidth, applied to the current screen width in dp, with
     * a fixed margin of 4 and the display density as the scale.
     */
    public static int getColumnWidthPx(Activity activity) {
        //get complete screen width
        int screenWidthDp = activity.getResources().getConfiguration().screenWidthDp;
        //calculate column width based on screen width
        int columnWidthDp;
        if ((screenWidthDp >= 480) && (screenWidthDp <= 900))
            columnWidthDp = screenWidthDp / 3;
        else if ((screenWidthDp > 900) && (screenWidthDp <= 1500))
            columnWidthDp = screenWidthDp / 4;
        else if ((screenWidthDp > 1500))
            columnWidthDp = screenWidthDp / 5;
        else
            columnWidthDp = screenWidthDp / 2;
        // For example, a 360 dp screen gives 360/2 = 180, then 176 after the margin, then 528 px
        // at density 3.0. Integer division and the final cast both truncate.
        columnWidthDp -= 4; //margin of 4 units
        float density = activity.getResources().getDisplayMetrics().density;
        //convert it to px
        return (int) (columnWidthDp * density);
    }

    // orders image infos newest first
    private static class ImageInfoTimeComparator implements Comparator {
        public int compareTimestamps(ImageItem o1, ImageItem o2){
            // The arguments are swapped, so the larger timestamp sorts first. For example, 200
            // against 100 gives Long.compare(100, 200) = −1, which puts the 200 item ahead.
            // Long.compare also avoids the overflow that subtracting two longs could cause.
            return Long.compare(o2.getTimeStamp(), o1.getTimeStamp());
        }

        @Override
        public int compare(Object o1, Object o2) {
            // The raw Comparator receives Objects, so anything other than an ImageItem in the
            // sorted list throws ClassCastException.
            return compareTimestamps((ImageItem) o1, (ImageItem) o2);
        }
    }
}
