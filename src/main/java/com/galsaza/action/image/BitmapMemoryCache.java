package com.galsaza.action.image;

import android.graphics.Bitmap;

import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * Bitmaps kept in memory by key, least recently used first; trim keeps the newest entries.
 */
public class BitmapMemoryCache {
	private final LinkedHashMap<String, Bitmap> map = new LinkedHashMap<String, Bitmap>(32, 0.75f, true);

	public synchronized Bitmap get(String key) {
		return key == null ? null : map.get(key);
	}

	public synchronized void put(String key, Bitmap bitmap) {
		if (key != null && bitmap != null)
			map.put(key, bitmap);
	}

	public synchronized int size() {
		return map.size();
	}

	/** Drops the least recently used entries until at most keep remain. */
	public synchronized void trim(int keep) {
		Iterator<String> it = map.keySet().iterator();
		while (map.size() > keep && it.hasNext()) {
			it.next();
			it.remove();
		}
	}
}
