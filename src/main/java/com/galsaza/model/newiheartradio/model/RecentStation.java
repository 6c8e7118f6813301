package com.galsaza.model.newiheartradio.model;

import java.io.Serializable;

/**
 * A station played recently from the iHeartRadio profile.
 */
public class RecentStation implements Serializable {
    public String id = "";
    public String title = "";
    public String radioType = "";
    public String seedId = "";
    public String stationType = "";
    public String imageUrl = "";
    // The names the screens read, filled from the parsed fields above (description later).
    public String type = "";
    public String name = "";
    public String contentId = "";
    public String customType = "";
    public String artistId = "";
    public String trackId = "";
    public String moodId = "";
    public String podcastId = "";
    public String description = "";
}
