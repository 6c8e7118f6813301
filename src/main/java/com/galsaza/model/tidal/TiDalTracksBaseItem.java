/*
 * Holds one parsed TIDAL entry and offers two copies of it. covert2AlbumInfo maps a subset of the
 * fields onto a new AlbumInfo tagged Tidal, and covert2TracksBaseItem clones every instance field
 * declared in this class by reflection. A null input gives null from the first and a default item
 * from the second.
 */
package com.galsaza.model.tidal;

import com.galsaza.model.AlbumInfo;

import java.io.Serializable;

/**
 * One TIDAL track, album, artist or playlist entry as parsed from the TIDAL JSON answers.
 */
public class TiDalTracksBaseItem implements Serializable {

	public long song_id = 0;
	public long album_id = 0;
	public long Singer_ID = 0;
	public String title = "";
	public String artist = "";
	public String creator = "";
	public String album = "";
	public String albumArtURI = "";
	public String cover = "";
	public long duration = 1;
	public String track = "0";
	public String url = "";
	public String playUri = "";
	public String Type_Description = "";
	public String typeArtist = "";
	public String typeAlbum = "";
	public String version = "";
	public String copyright = "";
	public String releaseDate = "";
	public String publish_time = "";
	public String streamStartDate = "";
	public boolean allowStreaming = false;
	public boolean streamReady = false;
	public boolean premiumStreamingOnly = false;
	public int volumeNumber = 0;
	public int popularity = 0;

	/**
	 * The AlbumInfo the play queue and presets take; sourceType is "Tidal".
	 */
	public static AlbumInfo covert2AlbumInfo(TiDalTracksBaseItem item) {
		// Callers must handle null, since a null item yields no AlbumInfo.
		if (item == null) {
			return null;
		}
		AlbumInfo info = new AlbumInfo();
		info.song_id = item.song_id;
		info.album_id = item.album_id;
		info.Singer_ID = item.Singer_ID;
		info.title = item.title;
		info.artist = item.artist;
		// creator takes the artist value, not this item's own creator field.
		info.creator = item.artist;
		info.album = item.album;
		info.albumArtURI = item.albumArtURI;
		info.duration = item.duration;
		info.track = item.track;
		info.playUri = item.playUri;
		info.Type_Description = item.Type_Description;
		info.publish_time = item.publish_time;
		info.sourceType = "Tidal";
		return info;
	}

	/**
	 * A plain copy of an entry (a playlist or search item read as an album).
	 */
	public static TiDalTracksBaseItem covert2TracksBaseItem(TiDalTracksBaseItem other) {
		TiDalTracksBaseItem item = new TiDalTracksBaseItem();
		if (other == null) {
			return item;
		}
		// getDeclaredFields lists only this class's own fields, so the copy is always the base
		// type and a subclass's fields, such as uuid, are not carried over.
		for (java.lang.reflect.Field f : TiDalTracksBaseItem.class.getDeclaredFields()) {
			// Static fields belong to the class rather than the instance, so they are not copied.
			if (java.lang.reflect.Modifier.isStatic(f.getModifiers())) {
				continue;
			}
			try {
				// Each value is copied by reference; strings are immutable, so sharing them
				// between the two items is enough.
				f.set(item, f.get(other));
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
		return item;
	}
}
