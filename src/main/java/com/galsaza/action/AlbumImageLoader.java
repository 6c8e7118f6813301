/*
 * Shows album covers in ImageViews through a shared ImageLoader, remembering each album's resolved
 * cover URL in a static map keyed by title and artist. displayAlbumImage checks that map first; on
 * a miss it starts an AlbumCoverFetcher and, when that reports back, caches any non-null URL and
 * displays the result. Every instance shares the same loader and cache, as both are static.
 */
package com.galsaza.action;

import android.widget.ImageView;

import com.galsaza.action.image.ImageLoader;
import com.galsaza.app.WAApplication;
import com.galsaza.jam.R;
import com.galsaza.model.AlbumInfo;

import java.util.HashMap;
import java.util.LinkedHashMap;

public class AlbumImageLoader {

    final int placeholderResId;
    private static final ImageLoader imageLoader = new ImageLoader(WAApplication.instance);
    /**
     * Insertion order is kept, which cacheAlbumImage relies on to drop the oldest keys first.
     */
    private static final HashMap<String, String> albumKeyCache = new LinkedHashMap<>(200);

    private AlbumImageLoader() {
        super();

        placeholderResId = R.drawable.devicemanage_devicelist_003;
    }

    private static class SingletonHolder {
        public static final AlbumImageLoader create() {
            return new AlbumImageLoader();
        }
    }

    /**
     * Each call returns a new instance; shared state lives only in the static fields.
     */
    public static AlbumImageLoader getInstance() {
        return SingletonHolder.create();
    }

    public void displayImage(String key, ImageView imageView, ImageLoader.ImageLoadCallback callback) {
        if (imageLoader != null) {
            imageLoader.displayImage(key, imageView, R.drawable.devicemanage_devicelist_003, callback);
        }
    }

    public void displayAlbumImage(final AlbumInfo info, final ImageView imageView, final ImageLoader.ImageLoadCallback callback) {
        String coverUrl = getCachedImage(info);
        if (coverUrl == null) {
            AlbumCoverFetcher fetcher = new AlbumCoverFetcher(info);
            fetcher.setCallback(new AlbumCoverFetcher.CoverCallback() {

                @Override
                public void onCoverResolved(String coverUrl) {
                    if (coverUrl != null) {
                        cacheAlbumImage(info, coverUrl);
                    }
                    if (imageLoader != null) {
                        imageLoader.displayImage(coverUrl, imageView, R.drawable.devicemanage_devicelist_003, callback);
                    }
                }
            });
            // The callback above runs on the UI thread after the background lookup completes.
            fetcher.execute();
        } else if (imageLoader != null) {
            imageLoader.displayImage(coverUrl, imageView, R.drawable.devicemanage_devicelist_003, callback);
        }
    }

    /**
     * The key is "title###artist", e.g. "Blue###Joni", and an existing key is never overwritten.
     * Once the map holds more than 1000 entries, indices 500 down to 0, the 501 oldest keys, are
     * removed before the insert, so 1001 entries drop to 500 and then become 501.
     */
    final synchronized void cacheAlbumImage(AlbumInfo info, String url) {
        String key = String.format("%s###%s", info.title, info.artist);
        if (!albumKeyCache.containsKey(key)) {
            int maxCache = 1000;
            if (albumKeyCache.size() > maxCache) {
                String[] keys = albumKeyCache.keySet().toArray(new String[0]);
                for (int i = 500; i >= 0; i--) {
                    albumKeyCache.remove(keys[i]);
                }
            }
            albumKeyCache.put(key, url);
        }
    }

    /**
     * Synchronized with cacheAlbumImage, since fetch callbacks write the same static map.
     */
    public synchronized String getCachedImage(AlbumInfo albumInfo) {
        String key = albumKey(albumInfo);
        if (key == null) return null;
        if (albumKeyCache.containsKey(key)) {
            return albumKeyCache.get(key);
        }
        return null;
    }

    /**
     * Returns null for a null album or a blank title, so such albums never hit the cache; a null
     * artist is formatted as the text "null".
     */
    public static String albumKey(AlbumInfo albumInfo) {
        if (albumInfo == null) {
            return null;
        }
        if (albumInfo.title == null || albumInfo.title.trim().length() == 0) {
            return null;
        }
        return String.format("%s###%s", albumInfo.title, albumInfo.artist);
    }
}
