/*
 * Shows VideoItem entries in a grid and lets each cell's star icon toggle the video as a
 * favourite. On first use getView inflates a cell and keeps its child views in a holder stored as
 * the view's tag. On every call it rewrites all fields, the favourite tint and a fresh click
 * listener, so a reused cell carries nothing over from its earlier video. A star click updates the
 * item, the icon tint and two preference sets: one of favourite source ids and one of each
 * favourite video's JSON. The context is cast to Activity for these preference calls, so it must
 * be one.
 */
package com.lannodor.motivation.cards;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lannodor.motivation.R;
import com.lannodor.motivation.utility.AppUtility;
import com.lannodor.motivation.utility.PreferenceHelper;

import java.util.HashSet;
import java.util.List;

/**
 * Adapter for Displaying Videos on Grid View
 */
public class VideoGridAdapter extends BaseAdapter {
    private final Context context;
    private List<VideoItem> videos = null;

    public VideoGridAdapter(Context context, List<VideoItem> videos) {
        this.context = context;
        this.videos = videos;
    }

    /**
     * Gives the thumbnail a height of half the item width that AppUtility.calculateItemWidth
     * returns for this screen, truncated to an int; e.g. a width of 301 gives 150.
     */
    private void setThumbnailHeight(SimpleDraweeView thumbnail) {
        int width = AppUtility.calculateItemWidth(context.getResources().getConfiguration().screenWidthDp, context.getResources().getDisplayMetrics().density, 2 * 12 + 2);
        int height = (int) (width * 0.5);
        thumbnail.getLayoutParams().height = height;
    }

    @Override
    public int getCount() {
        return videos.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        final VideoItem video = videos.get(position);
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.video_gridview_item_layout, null);
            SimpleDraweeView thumbnail = (SimpleDraweeView) view.findViewById(R.id.video_grid_view_item_image);
            TextView name = (TextView) view.findViewById(R.id.video_grid_view_item_name);
            TextView duration = (TextView) view.findViewById(R.id.video_grid_view_item_duration);
            TextView viewCount = (TextView) view.findViewById(R.id.video_grid_view_item_count);
            ImageView favoriteIcon = (ImageView) view.findViewById(R.id.video_grid_favourite_icon);
            TextView tag = (TextView) view.findViewById(R.id.video_grid_view_tag);
            view.setTag(new VideoGridViewHolder(thumbnail, name, duration, viewCount, favoriteIcon, tag));
        }
        final VideoGridViewHolder holder = (VideoGridViewHolder) view.getTag();
        // Uses the String overload of setImageURI with the stored thumbnail URL.
        holder.thumbnail.setImageURI(video.getImageUrl());
        // A recycled cell may hold another video's tag, so an untagged video clears it.
        holder.tag.setText(video.getTag());

        // Yellow marks a favourite and grey any other video. MULTIPLY tints the icon's own colours
        // rather than replacing them.
        if(video.isFavorite()){
            holder.favoriteIcon.setColorFilter(ContextCompat.getColor(context, R.color.colorYellow), PorterDuff.Mode.MULTIPLY);
        } else {
            holder.favoriteIcon.setColorFilter(ContextCompat.getColor(context, R.color.colorGrey), PorterDuff.Mode.MULTIPLY);
        }

        holder.name.setText(video.getName());
        holder.duration.setText(video.getDuration());
        // Shows the count string as stored, followed by a space and the localized views word.
        holder.viewCount.setText(video.getViewCount() + " "  + context.getString(R.string.views));
        // Runs on every bind, although the height depends only on the screen and not on the video.
        setThumbnailHeight(holder.thumbnail);

        // Each bind replaces the previous listener, so a click acts on the video now bound to this
        // cell.
        holder.favoriteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Looks the item up again at click time, at the position given to getView, rather
                // than using the captured video.
                VideoItem item = videos.get(position);
                String sourceId = item.getSourceId();
                HashSet<String> favoriteVideos = PreferenceHelper.getFavoriteVideos((Activity) context);
                HashSet<String> favoriteVideosInfo = PreferenceHelper.getFavoriteVideosInfo((Activity)context);

                // The stored id set, not the item's favorite flag, decides whether this click adds
                // or removes the video.
                if(favoriteVideos.contains(sourceId)){
                    Toast.makeText(context, context.getResources().getString(R.string.video_removed_from_favourite), Toast.LENGTH_SHORT).show();
                    item.setFavorite(false);
                    holder.favoriteIcon.setColorFilter(ContextCompat.getColor(context, R.color.colorGrey), PorterDuff.Mode.MULTIPLY);
                    favoriteVideos.remove(sourceId);
                    PreferenceHelper.setFavoriteVideos((Activity) context, favoriteVideos);
                    // The entry is found by its sourceId, so it goes even when the video's other
                    // fields changed since it was added.
                    AppUtility.removeFavoriteVideoInfo(favoriteVideosInfo, sourceId);

                } else {
                    Toast.makeText(context, context.getResources().getString(R.string.video_added_to_favourite), Toast.LENGTH_SHORT).show();
                    item.setFavorite(true);
                    holder.favoriteIcon.setColorFilter(ContextCompat.getColor(context, R.color.colorYellow), PorterDuff.Mode.MULTIPLY);
                    favoriteVideos.add(sourceId);
                    PreferenceHelper.setFavoriteVideos((Activity) context, favoriteVideos);
                    // Stores the JSON built by VideoItem.toString, which leaves out the favorite
                    // flag and the tag.
                    favoriteVideosInfo.add(item.toString());
                }
                // The info set is written after either branch; the id set was already written
                // inside each branch.
                PreferenceHelper.setFavoriteVideosInfo((Activity) context, favoriteVideosInfo);
            }
        });

        return view;
    }

    /**
     * Holds a cell's child views so that getView does not call findViewById again when a cell is
     * reused.
     */
    private class VideoGridViewHolder {
        private final SimpleDraweeView thumbnail;
        private final TextView name;
        private final TextView duration;
        private final TextView viewCount;
        private final ImageView favoriteIcon;
        private final TextView tag;


        public VideoGridViewHolder(SimpleDraweeView thumbnail, TextView name, TextView duration, TextView viewCount, ImageView favoriteIcon, TextView tag) {
            this.thumbnail = thumbnail;
            this.name = name;
            this.duration = duration;
            this.viewCount = viewCount;
            this.favoriteIcon = favoriteIcon;
            this.tag = tag;
        }
    }
}
