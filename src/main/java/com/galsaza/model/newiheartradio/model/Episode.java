package com.galsaza.model.newiheartradio.model;

import java.io.Serializable;

/**
 * A podcast episode.
 */
public class Episode implements Serializable {
    public String episodeId = "";
    public String showId = "";
    public String showName = "";
    public String title = "";
    public String subTitle = "";
    public String description = "";
    public int duration = 0;
    // The names the screens read, filled from showId, episodeId and showName, and the show's cover.
    public String stationId = "";
    public String songId = "";
    public String artist = "";
    public String imageUrl = "";
}
