/*
 * Turns incoming Firebase Cloud Messaging data messages into system notifications.
 * onMessageReceived routes by the sender topic to an image path or a video path. Each path builds
 * an item from the message data and URLs assembled from string resources, then adds a large
 * picture fetched from the network. It also builds a back stack with TaskStackBuilder and posts
 * with a fixed notification id, so a new message replaces the previous one of the same kind. On
 * Android O and later, the matching channel is created before notify.
 */
package com.lannodor.motivation.utility;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.lannodor.motivation.R;
import com.lannodor.motivation.activities.CommonImageActivity;
import com.lannodor.motivation.activities.CommonImageListActivity;
import com.lannodor.motivation.activities.CommonVideoActivity;
import com.lannodor.motivation.activities.HomeActivity;
import com.lannodor.motivation.activities.VideoPlayerActivity;
import com.lannodor.motivation.cards.ImageItem;
import com.lannodor.motivation.cards.VideoItem;

import java.util.ArrayList;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Only callable on Android O and later. The vibration pattern means wait 300 ms, vibrate 200
     * ms, then pause 100 ms.
     */
    @TargetApi(Build.VERSION_CODES.O)
    private NotificationChannel buildChannel(String id, String channelName, String channelDesc) {
        NotificationChannel channel = new NotificationChannel(
                id,
                channelName,
                NotificationManager.IMPORTANCE_DEFAULT
        );
        channel.setDescription(channelDesc);
        channel.enableLights(true);
        channel.setLightColor(Color.RED);
        channel.enableVibration(true);
        channel.setVibrationPattern(new long[]{300, 200, 100});
        return channel;
    }

    /**
     * The bitmap is fetched from the URL by AppUtility.fetchBitmap before the style is attached,
     * so building the notification waits on that call.
     */
    private void addBigPictureStyle(NotificationCompat.Builder builder, String title, String url) {
        NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle();
        style.setBigContentTitle(title);
        style.bigPicture(AppUtility.fetchBitmap(url));
        builder.setStyle(style);
    }

    private void showImageNotification(RemoteMessage remoteMessage) {

        ImageItem imageInfo = fetchImageInfo(remoteMessage);
        NotificationCompat.Builder notificationBuilder;
        // The channel id must match the one passed to buildChannel below, or the notification will
        // not show on Android O and later.
        notificationBuilder = new NotificationCompat.Builder(this, "my_channel_01")
                .setAutoCancel(true)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setWhen(System.currentTimeMillis())
                .setContentText(this.getResources().getString(R.string.added_new_image))
                .setVibrate(new long[]{300, 200, 100});
        this.addBigPictureStyle(notificationBuilder, this.getResources().getString(R.string.added_new_image), imageInfo.getUrl());

        Intent resultIntent = new Intent(this, CommonImageActivity.class);
        resultIntent.putExtra("currentImage", 0);
        resultIntent.putExtra("fromNotification", true);
        // The count is parsed from the image id after its first four characters; for example,
        // "abcd42" gives 42. A shorter id, or non-digits after the fourth character, throws and is
        // not caught here.
        resultIntent.putExtra("currentNotificationCount", Integer.valueOf(imageInfo.getId().substring(4, imageInfo.getId().length())));

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        // Adds the parent chain declared for CommonImageListActivity ahead of resultIntent, so
        // back navigation leaves the image screen through those parents.
        stackBuilder.addParentStack(CommonImageListActivity.class);
        stackBuilder.addNextIntent(resultIntent);
        // FLAG_UPDATE_CURRENT makes a matching existing pending intent take the extras of the new
        // intent, so the latest image id wins.
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(
                        0,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );
        notificationBuilder.setContentIntent(resultPendingIntent);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Creating a channel that already exists only updates its name and description. Before O,
        // channels do not exist, so the app name is set as the title instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = this.buildChannel("my_channel_01", getString(R.string.daily_motivational_images), getString(R.string.daily_motivational_images));
            notificationManager.createNotificationChannel(channel);
        } else {
            notificationBuilder.setContentTitle((CharSequence) this.getResources().getString(R.string.app_name));
        }

        // Fixed id 1 replaces any earlier image notification.
        notificationManager.notify(1, notificationBuilder.build());
    }

    /**
     * The two resources are concatenated with no separator added, so the first must end where the
     * second can begin.
     */
    private String getBaseUrl() {
        StringBuilder baseUrlBuilder = new StringBuilder();
        baseUrlBuilder
                .append(getString(R.string.s3_base_url))
                .append(getString(R.string.s3_bucket_name));

        return baseUrlBuilder.toString();
    }

    /**
     * The image id comes from the "image-id" data key and is null when that key is absent.
     */
    private ImageItem fetchImageInfo(RemoteMessage remoteMessage) {
        String baseUrl = getBaseUrl();
        ImageItem imageItem = new ImageItem();
        String imageId = remoteMessage.getData().get("image-id");
        imageItem.setId(imageId);
        imageItem.setUrl(AppUtility.buildImagePath(baseUrl, imageId));

        return imageItem;
    }

    private String getVideoFolderUrl() {
        StringBuilder dailyVideoUrl = new StringBuilder();
        dailyVideoUrl
                .append(getBaseUrl())
                .append(getString(R.string.common_video_folder_url));

        return dailyVideoUrl.toString();
    }

    /**
     * Appends base URL, video folder and daily video path in that order, with no separators
     * inserted.
     */
    private String getDailyVideoUrl() {
        StringBuilder dailyVideoUrl = new StringBuilder();
        dailyVideoUrl
                .append(getVideoFolderUrl())
                .append(getString(R.string.daily_motivational_video_url));

        return dailyVideoUrl.toString();
    }

    private VideoItem fetchVideoInfo(RemoteMessage remoteMessage) {
        String videoId = remoteMessage.getData().get("video-id");
        // A missing or non-numeric "video-id" makes parseInt throw, and the exception propagates
        // out of onMessageReceived.
        return AppUtility.findVideoById(getDailyVideoUrl(), Integer.parseInt(videoId));
    }

    private void showVideoNotification(RemoteMessage remoteMessage) {
        VideoItem videoInfo = fetchVideoInfo(remoteMessage);
        NotificationCompat.Builder notificationBuilder;
        notificationBuilder = new NotificationCompat.Builder(this, "my_channel_02")
                .setAutoCancel(true)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setWhen(System.currentTimeMillis())
                .setContentText(videoInfo.getName())
                .setVibrate(new long[]{300, 200, 100});
        // The video name serves as both title and text, and the video's own image URL supplies the
        // picture.
        this.addBigPictureStyle(notificationBuilder, videoInfo.getName(), videoInfo.getImageUrl());

        Intent resultIntent = new Intent(this, VideoPlayerActivity.class);
        // The player receives a one-element list with position 0, so it opens exactly this video.
        ArrayList<VideoItem> videoInfoList = new ArrayList<>();
        videoInfoList.add(videoInfo);
        resultIntent.putExtra("videoInfos", videoInfoList);
        resultIntent.putExtra("videoPosition", 0);
        resultIntent.putExtra("source", this.getResources().getString(R.string.daily_motivational_videos));

        // Places HomeActivity between the parent chain and the player, with the videos tab
        // selected, so pressing back from the player lands on that tab.
        Intent parentIntent = new Intent(this, HomeActivity.class);
        parentIntent.putExtra("tabSelected", this.getResources().getString(R.string.videos));

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addParentStack(CommonVideoActivity.class);
        stackBuilder.addNextIntent(parentIntent);
        stackBuilder.addNextIntent(resultIntent);
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(
                        0,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );
        notificationBuilder.setContentIntent(resultPendingIntent);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = this.buildChannel("my_channel_02", getString(R.string.daily_motivational_videos), getString(R.string.daily_motivational_videos));
            notificationManager.createNotificationChannel(channel);
        } else {
            notificationBuilder.setContentTitle((CharSequence) this.getResources().getString(R.string.app_name));
        }

        // Id 2 differs from the image id 1, so an image and a video notification can be shown at
        // the same time.
        notificationManager.notify(2, notificationBuilder.build());
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d("MyFBMessagingService", "Data-->" + remoteMessage.getData());
        // For topic messages, getFrom returns the topic path; messages from any other sender fall
        // through both checks and are ignored.
        String topic = remoteMessage.getFrom();
        if ("/topics/daily-motivational-images".equals(topic)) {
            showImageNotification(remoteMessage);
        } else if ("/topics/daily-motivational-videos".equals(topic)) {
            showVideoNotification(remoteMessage);
        }
    }

}
