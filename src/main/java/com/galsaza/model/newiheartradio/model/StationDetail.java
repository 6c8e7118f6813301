package com.galsaza.model.newiheartradio.model;

import java.io.Serializable;

/**
 * The podcast (talk show) a detail page shows: its id, title, description and cover.
 */
public class StationDetail implements Serializable {
    public String id = "";
    public String title = "";
    public String description = "";
    public String imageUrl = "";
}
