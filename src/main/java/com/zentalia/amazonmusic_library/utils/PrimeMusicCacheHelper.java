/*
 * Caches loaded node pages in one static insertion-ordered map keyed by load url, and every method
 * locks that map.
 */
package com.zentalia.amazonmusic_library.utils;

import com.zentalia.amazonmusic_library.bean.PrimeMusicCacheItem;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Node responses kept by url for the app's lifetime. Shared by all instances; the oldest of
 * more than MAX_ITEMS is dropped.
 */
public class PrimeMusicCacheHelper {
    private static final int MAX_ITEMS = 100;
    /**
     * Insertion order plus removeEldestEntry bounds the size: when a put makes 101 entries, the
     * earliest-inserted one is evicted, and reads never change the order.
     */
    private static final Map<String, PrimeMusicCacheItem> items = new LinkedHashMap<String, PrimeMusicCacheItem>() {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, PrimeMusicCacheItem> eldest) {
            return size() > MAX_ITEMS;
        }
    };

    public boolean hasHistoryItem(String url) {
        synchronized (items) {
            return items.containsKey(url);
        }
    }

    public PrimeMusicCacheItem searchCacheItem(String url) {
        synchronized (items) {
            return items.get(url);
        }
    }

    public void addCacheItem(PrimeMusicCacheItem item) {
        synchronized (items) {
            // Removing first moves a re-added url to the newest end, so a refreshed page is the
            // last to be evicted; a plain put would keep its old position.
            items.remove(item.getLoadurl());
            items.put(item.getLoadurl(), item);
        }
    }

    public void removeAllCacheItem() {
        synchronized (items) {
            items.clear();
        }
    }
}
