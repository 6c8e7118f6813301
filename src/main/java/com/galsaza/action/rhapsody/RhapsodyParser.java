/*
 * Turns org.json objects from the Napster answers into the app's model items. Most list methods
 * walk an array and hand each element to the single-item method, which reads its keys with opt*
 * defaults. Nested artists, tracks and playlists reuse the same methods, so a track inside an
 * album inside a list is read by parseTrack like a top-level one. getJSONObject is the only call
 * here that throws, and it does so on an element that is not an object.
 */
package com.galsaza.action.rhapsody;

import com.galsaza.model.rhapsody.ArtistCategory;
import com.galsaza.model.rhapsody.PostInfo;
import com.galsaza.model.rhapsody.RhapsodyAlbum;
import com.galsaza.model.rhapsody.RhapsodyArtist;
import com.galsaza.model.rhapsody.RhapsodyArtistTracks;
import com.galsaza.model.rhapsody.RhapsodyPlaylist;
import com.galsaza.model.rhapsody.RhapsodyStation;
import com.galsaza.model.rhapsody.RhapsodyTrack;
import com.galsaza.model.rhapsody.SimilarArtistsInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the Napster JSON answers into the model items. Missing fields keep the items' defaults;
 * an entry that is not an object breaks the whole answer (JSONException).
 */
public class RhapsodyParser {

	/**
	 * Reads only id and name, each "" when absent. It is also used on genre, similar-artist and
	 * artist-track objects, which carry the same keys.
	 */
	public static RhapsodyArtist parseArtist(JSONObject json) throws JSONException {
		RhapsodyArtist artist = new RhapsodyArtist();
		artist.id = json.optString("id", "");
		artist.name = json.optString("name", "");
		return artist;
	}

	/**
	 * Keeps the array's order; an empty array gives an empty list.
	 */
	public static List<RhapsodyArtist> parseArtistList(JSONArray array) throws JSONException {
		List<RhapsodyArtist> list = new ArrayList<RhapsodyArtist>();
		for (int i = 0; i < array.length(); i++) {
			list.add(parseArtist(array.getJSONObject(i)));
		}
		return list;
	}

	public static RhapsodyTrack parseTrack(JSONObject json) throws JSONException {
		RhapsodyTrack track = new RhapsodyTrack();
		track.id = json.optString("id", "");
		track.name = json.optString("name", "");
		// title is a copy of name, set from the same key.
		track.title = track.name;
		// duration reads 0 when missing or not a number.
		track.duration = json.optInt("duration", 0);
		JSONObject artist = json.optJSONObject("artist");
		if (artist != null) {
			track.artist = parseArtist(artist);
		}
		JSONObject album = json.optJSONObject("album");
		if (album != null) {
			// Only id and name are copied into the album object the new track already holds; a
			// missing album key leaves that object untouched.
			track.album.id = album.optString("id", "");
			track.album.name = album.optString("name", "");
		}
		JSONArray tracks = json.optJSONArray("tracks");
		if (tracks != null) {
			// A nested "tracks" array is read through parseTrackList again, so nesting is followed
			// to any depth.
			track.tracks = parseTrackList(tracks);
		}
		return track;
	}

	public static List<RhapsodyTrack> parseTrackList(JSONArray array) throws JSONException {
		List<RhapsodyTrack> list = new ArrayList<RhapsodyTrack>();
		for (int i = 0; i < array.length(); i++) {
			list.add(parseTrack(array.getJSONObject(i)));
		}
		return list;
	}

	/** released is in milliseconds; tags are genre names. */
	public static RhapsodyAlbum parseAlbum(JSONObject json) throws JSONException {
		RhapsodyAlbum album = new RhapsodyAlbum();
		album.id = json.optString("id", "");
		album.name = json.optString("name", "");
		album.label = json.optString("label", "");
		// 0 when released is absent or not a number.
		album.releaseDate = json.optLong("released", 0);
		JSONObject artist = json.optJSONObject("artist");
		if (artist != null) {
			album.artist = parseArtist(artist);
		}
		JSONArray tags = json.optJSONArray("tags");
		if (tags != null) {
			for (int i = 0; i < tags.length(); i++) {
				// Each tag must be an object, and its name is appended to the names list the album
				// already holds: tags [{"name":"Rock"},{"name":"Pop"}] add "Rock" then "Pop".
				album.tags.names.add(tags.getJSONObject(i).optString("name", ""));
			}
		}
		JSONArray images = json.optJSONArray("images");
		if (images != null) {
			for (int i = 0; i < images.length(); i++) {
				// Every image's url is appended, "" for one without a url, so the list length
				// matches the images array.
				album.images.add(images.getJSONObject(i).optString("url", ""));
			}
		}
		JSONArray tracks = json.optJSONArray("tracks");
		if (tracks != null) {
			album.tracks = parseTrackList(tracks);
		}
		return album;
	}

	public static List<RhapsodyAlbum> parseAlbumList(JSONArray array) throws JSONException {
		List<RhapsodyAlbum> list = new ArrayList<RhapsodyAlbum>();
		for (int i = 0; i < array.length(); i++) {
			list.add(parseAlbum(array.getJSONObject(i)));
		}
		return list;
	}

	public static RhapsodyPlaylist parsePlaylist(JSONObject json) throws JSONException {
		RhapsodyPlaylist playlist = new RhapsodyPlaylist();
		playlist.id = json.optString("id", "");
		playlist.name = json.optString("name", "");
		return playlist;
	}

	public static List<RhapsodyPlaylist> parsePlaylistList(JSONArray array) throws JSONException {
		List<RhapsodyPlaylist> list = new ArrayList<RhapsodyPlaylist>();
		for (int i = 0; i < array.length(); i++) {
			list.add(parsePlaylist(array.getJSONObject(i)));
		}
		return list;
	}

	public static List<RhapsodyStation> parseStationList(JSONArray array) throws JSONException {
		List<RhapsodyStation> list = new ArrayList<RhapsodyStation>();
		for (int i = 0; i < array.length(); i++) {
			// Stations are read inline rather than through a single-station method; id, name and
			// summary default to "".
			JSONObject json = array.getJSONObject(i);
			RhapsodyStation station = new RhapsodyStation();
			station.id = json.optString("id", "");
			station.name = json.optString("name", "");
			station.summary = json.optString("summary", "");
			list.add(station);
		}
		return list;
	}

	/** The post's picture is its first image. */
	public static PostInfo parsePost(JSONObject json) throws JSONException {
		PostInfo post = new PostInfo();
		post.id = json.optString("id", "");
		post.name = json.optString("name", "");
		JSONArray images = json.optJSONArray("images");
		if (images != null && images.length() > 0) {
			// An empty or missing images array leaves imageUrl as the new PostInfo has it.
			post.imageUrl = images.getJSONObject(0).optString("url", "");
		}
		JSONArray playlists = json.optJSONArray("playlists");
		if (playlists != null) {
			// These playlists carry only id and name, as parsePlaylist reads them.
			post.playlists = parsePlaylistList(playlists);
		}
		return post;
	}

	public static List<PostInfo> parsePostList(JSONArray array) throws JSONException {
		List<PostInfo> list = new ArrayList<PostInfo>();
		for (int i = 0; i < array.length(); i++) {
			list.add(parsePost(array.getJSONObject(i)));
		}
		return list;
	}

	/** A genre and its subgenres. */
	public static List<ArtistCategory> parseCategoryList(JSONArray array) throws JSONException {
		List<ArtistCategory> list = new ArrayList<ArtistCategory>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject json = array.getJSONObject(i);
			ArtistCategory category = new ArtistCategory();
			category.id = json.optString("id", "");
			category.name = json.optString("name", "");
			// The genre object itself is added first, as an artist-shaped item built from its id
			// and name, and each subgenre follows. So a genre with three subgenres gives four
			// items, the first matching the category's own id and name.
			category.items.add(parseArtist(json));
			JSONArray subgenres = json.optJSONArray("subgenres");
			if (subgenres != null) {
				category.items.addAll(parseArtistList(subgenres));
			}
			list.add(category);
		}
		return list;
	}

	/** The artist object with its "similar" artists. */
	public static SimilarArtistsInfo parseSimilarArtists(JSONObject json) throws JSONException {
		SimilarArtistsInfo info = new SimilarArtistsInfo();
		// The outer object supplies the artist's own id and name; "similar" holds the other
		// artists.
		info.artist = parseArtist(json);
		JSONArray similar = json.optJSONArray("similar");
		if (similar != null) {
			info.artists = parseArtistList(similar);
		}
		return info;
	}

	/** The artist object with its "tracks". */
	public static RhapsodyArtistTracks parseArtistTracks(JSONObject json) throws JSONException {
		RhapsodyArtistTracks info = new RhapsodyArtistTracks();
		// Same pattern as parseSimilarArtists; without a "tracks" key the tracks field keeps its
		// default.
		info.artist = parseArtist(json);
		JSONArray tracks = json.optJSONArray("tracks");
		if (tracks != null) {
			info.tracks = parseTrackList(tracks);
		}
		return info;
	}
}
