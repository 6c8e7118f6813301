/*
 * A song found by search; IHeartRadioAlbumInfo.convert turns it into a TRACK whose id and preset
 * URL come from trackId.
 */
package com.galsaza.model.newiheartradio.model;

import java.io.Serializable;

/**
 * A song found by search.
 */
public class SearchSong implements Serializable {
    public String artistId = "";
    public String trackId = "";
    public String title = "";
    public String artist = "";
    public String imageUrl = "";
}
