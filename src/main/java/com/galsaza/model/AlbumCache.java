/*
 * Keeps one shared instance that maps string keys to AlbumInfo objects, plus public URL templates
 * that fillTemplates expands for a key. addAlbum, removeAlbum and getAlbumIds all hold the same
 * ReentrantLock, so the key map is not changed while its keys are being copied. getAlbumIds
 * returns its own array of the keys.
 */
package com.galsaza.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

public class AlbumCache {

	private List<AlbumInfo> albums = new ArrayList<AlbumInfo>();
	ReentrantLock lock = new ReentrantLock();
	public Map<String, String> urlTemplates = new HashMap<String, String>();
	public Map<String, AlbumInfo> albumsByKey = new HashMap<String, AlbumInfo>();
	private int currentIndex = 0;

	private static AlbumCache instance = new AlbumCache();

	private AlbumCache() {

	}

	public static AlbumCache getInstance() {

		return instance;
	}

	public synchronized void setCurrentIndex(int idx) {
		currentIndex = idx;
	}

	public void addAlbum(String key, AlbumInfo albumInfo) {

		lock.lock();

		try {
			albumsByKey.put(key, albumInfo);
		} finally {
			lock.unlock();
		}

	}

	public String[] getAlbumIds() {

		lock.lock();

		try {
			return albumsByKey.keySet().toArray(new String[] {});
		} finally {
			lock.unlock();
		}
	}

	public void removeAlbum(String key) {

		lock.lock();

		try {
			albumsByKey.remove(key);
		} finally {
			lock.unlock();
		}

	}

	
	/**
	 * Returns a new map with the same keys as urlTemplates, where every "##" in each template is
	 * replaced by key; for example "a/##/b" with key "42" gives "a/42/b".
	 */
	public Map<String, String> fillTemplates(String key)
	{
		Map<String, String> map = new HashMap<String, String>();
		
		Set<String> keys = urlTemplates.keySet();
		
		for (String k : keys.toArray(new String[]{ })) {
			String tval = urlTemplates.get(k);
			String v = tval.replace("##", key);
			map.put(k, v);
		}
		
		return map;
	}	
	
}
