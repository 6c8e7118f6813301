package com.galsaza.model.newiheartradio.model;

import java.io.Serializable;

/**
 * A station saved in the iHeartRadio profile.
 */
public class FavoriteStation implements Serializable {
    public String id = "";
    public String name = "";
    public String type = "";
    public String stationType = "";
    public String artistSeed = "";
    public String trackSeed = "";
    public String seedShow = "";
    public String featuredStationId = "";
    public String imageUrl = "";
    // The names the screens read, filled from the parsed fields above (description later).
    public String code = "";
    public String customType = "";
    public String genre = "";
    public String seedType = "";
    public String artistId = "";
    public String seedArtistId = "";
    public String trackId = "";
    public String moodId = "";
    public String stationId = "";
    public String podcastId = "";
    public String seedShowId = "";
    public String description = "";
}
