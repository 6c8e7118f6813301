/*
 * Receives the result of an art lookup: either a decoded cover bitmap or a resolved cover URL,
 * each passed with the album info it was found for.
 */
package com.galsaza.action.albumart;

import android.graphics.Bitmap;

import com.galsaza.model.AlbumInfo;

public interface AlbumArtListener {
    void onBitmapLoaded(Bitmap bitmap, AlbumInfo albumInfo);

    void onUrlResolved(String str, AlbumInfo albumInfo);
}
