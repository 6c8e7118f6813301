package com.galsaza.model.tidal;

import java.io.Serializable;

/**
 * A TIDAL menu entry (featured, rising, discovery, genre or mood) with what it holds.
 */
public class TiDalMainBaseItem implements Serializable {
	public long id = 0;
	public String name = "";
	public String path = "";
	public String image = "";
	public String imgUrl = "";
	public boolean hasPlaylists = false;
	public boolean hasArtists = false;
	public boolean hasAlbums = false;
	public boolean hasTracks = false;
	public boolean hasVideos = false;
	/** Menu rows of the home page: their icon, and whether the row is the log-out row. */
	public int img_id = 0;
	public boolean bLogitem = false;

	public static TiDalMainBaseItem covert2This(TiDalMainBaseItem other) {
		TiDalMainBaseItem item = new TiDalMainBaseItem();
		if (other == null) {
			return item;
		}
		item.id = other.id;
		item.name = other.name;
		item.path = other.path;
		item.image = other.image;
		item.imgUrl = other.imgUrl;
		item.hasPlaylists = other.hasPlaylists;
		item.hasArtists = other.hasArtists;
		item.hasAlbums = other.hasAlbums;
		item.hasTracks = other.hasTracks;
		item.hasVideos = other.hasVideos;
		return item;
	}
}
