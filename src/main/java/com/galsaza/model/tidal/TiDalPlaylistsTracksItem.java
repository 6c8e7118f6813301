package com.galsaza.model.tidal;

/**
 * A TIDAL playlist; playlists are addressed by uuid.
 */
public class TiDalPlaylistsTracksItem extends TiDalTracksBaseItem {
	public String uuid = "";
}
