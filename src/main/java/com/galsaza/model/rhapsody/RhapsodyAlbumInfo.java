/*
 * Wraps Napster tracks, albums, stations and playlists as AlbumInfo entries with sourceType
 * Rhapsody. Each convert starts from create, which sets TrackId and the title, then adds artist,
 * album and artwork as far as the item has them, and keeps the source item in its field.
 */
package com.galsaza.model.rhapsody;

import com.galsaza.action.rhapsody.RhapsodyUrls;
import com.galsaza.model.AlbumInfo;

/**
 * A Napster item as a play-queue / option-menu entry, keeping the item it came from. TrackId is
 * the Napster id ("0" when none).
 */
public class RhapsodyAlbumInfo extends AlbumInfo {
	public String TrackId = "0";
	/**
	 * Only the convert for that kind sets its field; a playlist sets none of them.
	 */
	public RhapsodyTrack RhapsodyTracks = null;
	public RhapsodyStation RhapsodyStation = null;
	public RhapsodyAlbum RhapsodyAlbum = null;

	private static RhapsodyAlbumInfo create(String id, String name) {
		RhapsodyAlbumInfo info = new RhapsodyAlbumInfo();
		// A null or empty id becomes "0", the value TrackId also starts with.
		info.TrackId = id == null || id.length() == 0 ? "0" : id;
		info.title = name == null ? "" : name;
		info.sourceType = "Rhapsody";
		return info;
	}

	private static String albumImage(String albumId) {
		// Builds a 500x500 single-image montage URL under imageBaseUrl from the album id.
		return String.format(RhapsodyUrls.imageBaseUrl + "v2/albums/%s/images/500x500.png?montage=1x1", albumId);
	}

	public static RhapsodyAlbumInfo convert(RhapsodyTrack track) {
		RhapsodyAlbumInfo info = create(track.id, track.name);
		info.artist = track.artist == null ? "" : track.artist.name;
		info.creator = info.artist;
		info.album = track.album == null ? "" : track.album.name;
		// Artwork is set only for an album with a non-empty id; otherwise albumArtURI stays as
		// AlbumInfo leaves it.
		if (track.album != null && track.album.id.length() > 0) {
			info.albumArtURI = albumImage(track.album.id);
		}
		// Napster gives seconds; the long multiply turns 215 into 215000 milliseconds without int
		// overflow.
		info.duration = track.duration * 1000L;
		info.RhapsodyTracks = track;
		return info;
	}

	public static RhapsodyAlbumInfo convert(RhapsodyAlbum album) {
		RhapsodyAlbumInfo info = create(album.id, album.name);
		info.album = album.name;
		info.artist = album.artist == null ? "" : album.artist.name;
		info.creator = info.artist;
		info.albumArtURI = albumImage(album.id);
		info.RhapsodyAlbum = album;
		return info;
	}

	public static RhapsodyAlbumInfo convert(RhapsodyStation station) {
		RhapsodyAlbumInfo info = create(station.id, station.name);
		info.RhapsodyStation = station;
		return info;
	}

	public static RhapsodyAlbumInfo convert(RhapsodyPlaylist playlist) {
		RhapsodyAlbumInfo info = create(playlist.id, playlist.name);
		// The playlist's artwork is a montage of its albums' images.
		info.albumArtURI = String.format(RhapsodyUrls.imageBaseUrl + "v2/playlists/%s/albums/images/500x500.jpeg?montage=1x1", playlist.id);
		return info;
	}
}
