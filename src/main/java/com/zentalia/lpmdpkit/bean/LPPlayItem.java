package com.zentalia.lpmdpkit.bean;

/**
 * One track of a music list; each service's kit extends it.
 */
public class LPPlayItem {
    public String getTrackName() {
        return "";
    }

    public String getAlbumName() {
        return "";
    }

    public String getTrackArtist() {
        return "";
    }

    public String getTrackImage() {
        return "";
    }

    public String getTrackId() {
        return "";
    }

    public String getTrackUrl() {
        return "";
    }

    public long getTrackDuration() {
        return 0;
    }
}
