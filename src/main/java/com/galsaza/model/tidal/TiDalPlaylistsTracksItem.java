package com.galsaza.model.tidal;

/**
 * A TIDAL playlist; playlists are addressed by uuid.
 */
public class TiDalPlaylistsTracksItem extends TiDalTracksBaseItem {
	public String uuid = "";
	/** "USER" for a playlist a user made. */
	public String mtype = "";
	public String lastUpdated = "";
	public boolean publicPlaylist = false;
}
