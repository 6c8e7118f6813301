/*
 * Overrides the LPPlayItem getters with stored fields, so MusicListParser writes real name, album,
 * artist, image, id and URL for TIDAL tracks. Each field starts as an empty string, the same value
 * the base getters return. getTrackDuration is not overridden and stays 0.
 */
package com.zentalia.lpmstidal.bean;

import com.zentalia.lpmdpkit.bean.LPPlayItem;

/**
 * One TIDAL track (or video) of a music list.
 */
public class TidalPlayItem extends LPPlayItem {
    /**
     * A setter given null makes its getter return null; MusicListParser's escape turns that into
     * an empty element.
     */
    private String trackName = "";
    private String albumName = "";
    private String trackArtist = "";
    private String trackImage = "";
    private String trackId = "";
    private String trackUrl = "";
    /**
     * Not part of LPPlayItem, so the queue XML built by MusicListParser carries no video marker.
     */
    public boolean isVideo = false;

    @Override
    public String getTrackName() {
        return trackName;
    }

    public void setTrackName(String trackName) {
        this.trackName = trackName;
    }

    @Override
    public String getAlbumName() {
        return albumName;
    }

    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }

    @Override
    public String getTrackArtist() {
        return trackArtist;
    }

    public void setTrackArtist(String trackArtist) {
        this.trackArtist = trackArtist;
    }

    @Override
    public String getTrackImage() {
        return trackImage;
    }

    public void setTrackImage(String trackImage) {
        this.trackImage = trackImage;
    }

    @Override
    public String getTrackId() {
        return trackId;
    }

    public void setTrackId(String trackId) {
        this.trackId = trackId;
    }

    @Override
    public String getTrackUrl() {
        return trackUrl;
    }

    public void setTrackUrl(String trackUrl) {
        this.trackUrl = trackUrl;
    }
}
