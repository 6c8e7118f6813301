package com.galsaza.model.newiheartradio.model;

import java.io.Serializable;

/**
 * A podcast (talk show) found by search.
 */
public class SearchPodcast implements Serializable {
    public String id = "";
    public String title = "";
    public String subtitle = "";
    public String imagePath = "";
    // The name the screens read, filled from subtitle.
    public String description = "";
}
