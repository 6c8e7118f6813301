/*
 * Process-wide loader, created lazily by the holder class on the first getInstance, that passes
 * every delivered cover, null included, to AlbumInfoNotifier. Since load goes through
 * loadWithCallback, a newer load supersedes older pending ones.
 */
package com.galsaza.action.albumart;

import android.graphics.Bitmap;

import com.galsaza.model.albuminfo.AlbumInfoNotifier;

public class SharedAlbumArtLoader extends AlbumArtLoader {
    private final BitmapCallback bitmapListener = new BitmapCallback() {
        @Override
        public void onBitmapLoaded(Bitmap cover) {
            AlbumInfoNotifier.getInstance().notifyCoverChanged(cover);
        }
    };

    public static SharedAlbumArtLoader getInstance() {
        return Holder.INSTANCE;
    }

    private static class Holder {
        public static SharedAlbumArtLoader INSTANCE = new SharedAlbumArtLoader();
    }

    private SharedAlbumArtLoader() {
    }

    public void load(AlbumArtRequest request) {
        loadWithCallback(request, this.bitmapListener);
    }
}
