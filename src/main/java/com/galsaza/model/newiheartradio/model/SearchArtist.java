package com.galsaza.model.newiheartradio.model;

import java.io.Serializable;

/**
 * An artist found by search.
 */
public class SearchArtist implements Serializable {
    public String artistId = "";
    public String artistName = "";
    public String imageUrl = "";
    // The names the screens read, filled from artistId and artistName.
    public String id = "";
    public String name = "";
}
