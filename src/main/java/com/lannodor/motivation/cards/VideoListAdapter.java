/*
 * Binds VideoItem entries to RecyclerView rows and lets each row's star icon toggle the video as a
 * favourite. onCreateViewHolder and onBindViewHolder hand off to createHolder and bindHolder.
 * Every row gets the click listener supplied by the caller, and each bind resets all fields, the
 * favourite tint and the star's click listener. A star click updates the item, the tint and two
 * preference sets: one of favourite source ids and one of each favourite's JSON. The context is
 * cast to Activity for these preference calls and must be one.
 */
package com.lannodor.motivation.cards;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
 * Adapter for displaying on List View
 */
public class VideoListAdapter extends RecyclerView.Adapter {
    private final Context context;
    private List<VideoItem> videos = null;
    /**
     * Shared by every row and fires on clicks on the row as a whole; the star gets its own
     * listener in bindHolder.
     */
    private final View.OnClickListener clickListener;

    public VideoListAdapter(Context context, List<VideoItem> videos, View.OnClickListener clickListener){
        this.context = context;
        this.videos = videos;
        this.clickListener = clickListener;
    }

    /**
     * Looks up the row's child views once, when the holder is made, so binding only has to set
     * values.
     */
    public class VideoListViewHolder extends RecyclerView.ViewHolder {
        private final SimpleDraweeView thumbnail;
        private final TextView name;
        private final TextView duration;
        private final TextView viewCount;
        private final TextView tag;
        private final ImageView favoriteIcon;

        public VideoListViewHolder(View view) {
            super(view);
            thumbnail = (SimpleDraweeView) view.findViewById(R.id.video_list_card_view_image);
            name = (TextView) view.findViewById(R.id.video_list_card_view_name);
            duration = (TextView) view.findViewById(R.id.video_list_card_view_duration);
            viewCount = (TextView) view.findViewById(R.id.video_list_card_view_count);
            tag = (TextView) view.findViewById(R.id.video_list_tag);
            favoriteIcon = (ImageView) view.findViewById(R.id.video_list_favourite_icon);
        }
    }

    public VideoListViewHolder createHolder(ViewGroup parent, int viewType) {
        // With a null parent, the row root's layout_ attributes from the XML are not applied.
        View view = LayoutInflater.from(context).inflate(R.layout.video_listview_item_layout, null);
        view.setOnClickListener(clickListener);
        return new VideoListViewHolder(view);
    }

    /**
     * Everything is reset on each bind; an untagged item clears the tag text.
     */
    public void bindHolder(final VideoListViewHolder holder, final int position) {
        final VideoItem video = videos.get(position);
        holder.thumbnail.setImageURI(video.getImageUrl());
        holder.name.setText(video.getName());
        holder.duration.setText(video.getDuration());
        holder.viewCount.setText(video.getViewCount() + " " + context.getString(R.string.views));
        holder.tag.setText(video.getTag());

        // Yellow for a favourite and grey otherwise, multiplied over the icon's own colours.
        if(video.isFavorite()){
            holder.favoriteIcon.setColorFilter(ContextCompat.getColor(context, R.color.colorYellow), PorterDuff.Mode.MULTIPLY);
        } else {
            holder.favoriteIcon.setColorFilter(ContextCompat.getColor(context, R.color.colorGrey), PorterDuff.Mode.MULTIPLY);
        }

        // Replaced on every bind. It reads the item at the position given to this bind.
        holder.favoriteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VideoItem item = videos.get(position);
                String sourceId = item.getSourceId();
                HashSet<String> favoriteVideos = PreferenceHelper.getFavoriteVideos((Activity) context);
                HashSet<String> favoriteVideosInfo = PreferenceHelper.getFavoriteVideosInfo((Activity)context);

                // Whether the sourceId is in the stored set, not the item's flag, decides between
                // add and remove.
                if(favoriteVideos.contains(sourceId)){
                    Toast.makeText(context, context.getResources().getString(R.string.video_removed_from_favourite), Toast.LENGTH_SHORT).show();
                    item.setFavorite(false);
                    holder.favoriteIcon.setColorFilter(ContextCompat.getColor(context, R.color.colorGrey), PorterDuff.Mode.MULTIPLY);
                    favoriteVideos.remove(sourceId);
                    PreferenceHelper.setFavoriteVideos((Activity) context, favoriteVideos);
                    // Removes the entry with this sourceId, even when the video's other fields
                    // changed since it was added.
                    AppUtility.removeFavoriteVideoInfo(favoriteVideosInfo, sourceId);

                } else {
                    Toast.makeText(context, context.getResources().getString(R.string.video_added_to_favourite), Toast.LENGTH_SHORT).show();
                    item.setFavorite(true);
                    holder.favoriteIcon.setColorFilter(ContextCompat.getColor(context, R.color.colorYellow), PorterDuff.Mode.MULTIPLY);
                    favoriteVideos.add(sourceId);
                    PreferenceHelper.setFavoriteVideos((Activity) context, favoriteVideos);
                    // Saves the item's toString JSON, which leaves out the favourite flag and the
                    // tag.
                    favoriteVideosInfo.add(item.toString());
                }
                // Written after either branch; the id set was already saved inside it.
                PreferenceHelper.setFavoriteVideosInfo((Activity) context, favoriteVideosInfo);
            }
        });
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder comes from onCreateViewHolder, which returns a VideoListViewHolder, so this
        // cast holds.
        bindHolder((VideoListViewHolder)holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent,viewType);
    }
}
