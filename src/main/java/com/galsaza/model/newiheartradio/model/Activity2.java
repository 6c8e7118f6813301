package com.galsaza.model.newiheartradio.model;

import java.io.Serializable;
import java.util.List;

/**
 * A "Perfect For" activity with its station groups.
 */
public class Activity2 implements Serializable {
    public String activityName = "";
    public String imageUrl = "";
    public List<IHeartRadioGroup> playlists;
    // The names the screens read, filled from activityName and playlists.
    public String title = "";
    public List<IHeartRadioGroup> groups;
}
