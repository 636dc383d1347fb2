/*
 * Describes one video (its name, source, thumbnail and playback URLs, duration, view count, tag
 * and favourite flag) as a Serializable model that the video adapters read and update. toString
 * renders it as JSON, and the adapters store that JSON as the saved record of a favourite video.
 */
package com.lannodor.motivation.cards;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Model Class of video
 */
public class VideoItem implements Serializable{

    private int id;
    private String name;
    private String source;
    private String imageUrl;
    /**
     * Identifies the video in the stored favourite id set; adding and removing a favourite both
     * key on this value.
     */
    private String sourceId;
    private String url;
    private boolean favorite;
    private String duration;
    private String tag;
    /**
     * Kept as a string and shown as given; the adapters append the localized views label.
     */
    private String viewCount;

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getViewCount() {
        return viewCount;
    }

    public void setViewCount(String viewCount) {
        this.viewCount = viewCount;
    }

    public String getName() {
        return name;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getSourceId() {
        return sourceId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public String getTag() {
        return tag;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    /**
     * Returns JSON with id, name, source, imageUrl, sourceId, url, duration and viewCount. The
     * favorite flag and tag are not written, and null strings are dropped by JSONObject.put. Any
     * exception is printed and the partly built object is returned.
     */
    @Override
    public String toString() {
        JSONObject baseJson = new JSONObject();
        try {
            baseJson.put("id", id);
            baseJson.put("name", name);
            baseJson.put("source", source);
            baseJson.put("imageUrl", imageUrl);
            baseJson.put("sourceId", sourceId);
            baseJson.put("url", url);
            baseJson.put("duration", duration);
            baseJson.put("viewCount", viewCount);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return baseJson.toString();
    }
}
