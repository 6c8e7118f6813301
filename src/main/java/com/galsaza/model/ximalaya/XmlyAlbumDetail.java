/*
 * Pairs an album with its track list. Only the tracks can be read back, and both fields stay null
 * until they are set.
 */
package com.galsaza.model.ximalaya;

import java.util.List;

/**
 * 点击专辑之后的专辑详情
 * 
 */
public class XmlyAlbumDetail {
    private XmlySearchAlbumItem album;
    List<XmlySearchTrackItem> tracks;

    public void setAlbum(XmlySearchAlbumItem album) {
        this.album = album;
    }

    public void setTracks(List<XmlySearchTrackItem> tracks) {
        this.tracks = tracks;
    }

    public List<XmlySearchTrackItem> getTracks() {
        return this.tracks;
    }

}
