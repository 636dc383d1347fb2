/*
 * Holds one image entry (an id, URL, favourite flag and timestamp) as a Serializable bean that
 * toString can render as JSON.
 */
package com.lannodor.motivation.cards;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Java Bean for Image Items
 */
public class ImageItem implements Serializable {
    private String id;
    private String url;
    private boolean isFavorite;
    private long timeStamp;

    public String getId() {
        return id;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setFavorite(boolean favorite) {
        isFavorite = favorite;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isFavorite() {
        return isFavorite;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    /**
     * Returns a JSON object string with the keys id, url, isFavorite and timeStamp. A null id or
     * url is left out, because JSONObject.put drops null values. Any exception is printed and the
     * partly built object is returned.
     */
    @Override
    public String toString() {
        JSONObject baseJson = new JSONObject();
        try {
            baseJson.put("id", id);
            baseJson.put("url", url);
            baseJson.put("isFavorite", isFavorite);
            baseJson.put("timeStamp", timeStamp);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return baseJson.toString();
    }
}
