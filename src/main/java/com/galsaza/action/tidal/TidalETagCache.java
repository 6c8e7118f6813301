/*
 * Holds TIDAL request items by their searchUrl in one shared, lazily made instance whose get and
 * put are synchronized; a put without an item or URL is ignored, and a repeated URL replaces the
 * earlier item.
 */
package com.galsaza.action.tidal;

import com.galsaza.model.tidal.TidalRequestETagItem;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The last TIDAL answers by request URL, with their ETags, kept in memory (least recently used
 * dropped first).
 */
public class TidalETagCache {

	private static final int MAX_ITEMS = 100;
	private static TidalETagCache instance = null;

	/**
	 * Access order (true) makes each get or put move its entry to the end, so the 101st URL evicts
	 * the one least recently read or stored.
	 */
	private final Map<String, TidalRequestETagItem> items = new LinkedHashMap<String, TidalRequestETagItem>(16, 0.75f, true) {
		@Override
		protected boolean removeEldestEntry(Map.Entry<String, TidalRequestETagItem> eldest) {
			return size() > MAX_ITEMS;
		}
	};

	public static synchronized TidalETagCache getInstance() {
		if (instance == null) {
			instance = new TidalETagCache();
		}
		return instance;
	}

	public synchronized TidalRequestETagItem get(String url) {
		return items.get(url);
	}

	public synchronized void put(TidalRequestETagItem item) {
		if (item == null || item.searchUrl == null) {
			return;
		}
		items.put(item.searchUrl, item);
	}
}
