package com.zentalia.tuneIn.bean.upload;

/**
 * A TuneIn station handed to the app to be played by a speaker alarm.
 */
public class TuneInAlarmUpload {
    private String playUrl;
    private String playName;
    private String image;

    public TuneInAlarmUpload(String playUrl, String playName, String image) {
        this.playUrl = playUrl;
        this.playName = playName;
        this.image = image;
    }

    public String getPlayUrl() {
        return playUrl;
    }

    public String getPlayName() {
        return playName;
    }

    public String getImage() {
        return image;
    }
}
