package com.galsaza.model.newiheartradio.model;

import com.galsaza.model.AlbumInfo;

/**
 * A row of "My Stations": viewType 0 favourites header, 1 favourite, 2 recents header, 3 recent;
 * index is the row's place in its section.
 */
public class StationListItem {
    public int viewType;
    public AlbumInfo albumInfo;
    public int index;

    public StationListItem(int viewType, AlbumInfo albumInfo, int index) {
        this.viewType = viewType;
        this.albumInfo = albumInfo;
        this.index = index;
    }
}
