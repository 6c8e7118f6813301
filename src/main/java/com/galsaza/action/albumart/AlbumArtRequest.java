/*
 * Holds the album info a load works on. The no-argument form leaves it null, which both loaders
 * treat as nothing to load.
 */
package com.galsaza.action.albumart;

import com.galsaza.model.AlbumInfo;

public class AlbumArtRequest {
    AlbumInfo info = null;

    public AlbumArtRequest() {
    }

    public AlbumArtRequest(AlbumInfo albumInfo) {
        this.info = albumInfo;
    }

    public AlbumInfo getInfo() {
        return this.info;
    }
}
