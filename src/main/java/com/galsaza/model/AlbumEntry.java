/*
 * Pairs a string key and an integer index with an AlbumInfo that starts as null and is attached
 * later through setAlbumInfo.
 */
package com.galsaza.model;

public class AlbumEntry {

	public String key;

	public int index;

	private AlbumInfo albumInfo = null;

	public AlbumEntry(String key, int index) {
		this.key = key;
		this.index = index;
	}

	public void setAlbumInfo(AlbumInfo info) {
		this.albumInfo = info;
	}

	public AlbumInfo getAlbumInfo() {
		return albumInfo;
	}
}
