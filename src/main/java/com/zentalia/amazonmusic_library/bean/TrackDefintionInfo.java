package com.zentalia.amazonmusic_library.bean;

/** Entry of the trackDefinitions table. error is the "#key" of a general error report. */
public class TrackDefintionInfo {
    private String title;
    private ArtistBean artist;
    private ImageBean image;
    private Object audio;
    private boolean isExplicit;
    private Object error;

    public String getTitle() { return title; }
    public ArtistBean getArtist() { return artist; }
    public ImageBean getImage() { return image; }
    public Object getAudio() { return audio; }
    public boolean getIsExplicit() { return isExplicit; }
    public Object getError() { return error; }

    public static class ArtistBean {
        private String name;

        public String getName() { return name; }
    }
}
