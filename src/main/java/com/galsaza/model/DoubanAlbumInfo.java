package com.galsaza.model;

/**
 * Douban track: the station, the song and whether the user likes it.
 */
public class DoubanAlbumInfo extends AlbumInfo {
	public String StationID = "";
	public String SongID = "";
	public String Songlike = "";
}
