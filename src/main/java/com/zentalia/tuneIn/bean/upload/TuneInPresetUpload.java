/*
 * Holds a station's play URL and display metadata for TuneInListener.addPreset. The fields are set
 * only by the constructor and exposed only through getters.
 */
package com.zentalia.tuneIn.bean.upload;

/**
 * A TuneIn station handed to the app to be saved as a speaker preset.
 */
public class TuneInPresetUpload {
    private String playUrl;
    private String title;
    private String artist;
    private String albumArturi;
    private String album;
    private String song_id;

    /**
     * All six parameters are Strings, so a swapped argument still compiles. Callers must follow
     * this exact order: playUrl, title, artist, albumArturi, album, song_id.
     */
    public TuneInPresetUpload(String playUrl, String title, String artist, String albumArturi, String album, String song_id) {
        this.playUrl = playUrl;
        this.title = title;
        this.artist = artist;
        this.albumArturi = albumArturi;
        this.album = album;
        this.song_id = song_id;
    }

    public String getPlayUrl() {
        return playUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getArtist() {
        return artist;
    }

    public String getAlbumArturi() {
        return albumArturi;
    }

    public String getAlbum() {
        return album;
    }

    public String getSong_id() {
        return song_id;
    }
}
