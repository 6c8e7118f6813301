package com.galsaza.action.tidal;

import com.galsaza.model.tidal.TiDalGetUserInfoItem;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Builds the TIDAL v1 REST URLs. Every URL carries the session id and country code; paged ones
 * also offset and limit.
 */
public class TidalUrlBuilder {

	/** Base of the TIDAL REST API (a setting: runs and tests point it at a stand-in). */
	public static String baseUrl = "https://api.tidal.com/v1/";
	/** Base of the TIDAL image server (a setting, like baseUrl). */
	public static String imageBaseUrl = "https://resources.tidal.com/images/";
	public static String countryCode = "US";

	private static String encode(String text) {
		try {
			return URLEncoder.encode(text == null ? "" : text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}

	private static String sessionId() {
		TiDalGetUserInfoItem info = TidalSessionManager.getInstance().getUserInfo();
		return info.sessionId;
	}

	private static String url(String path, String sessionId) {
		return baseUrl + path + (path.contains("?") ? "&" : "?")
				+ "sessionId=" + encode(sessionId) + "&countryCode=" + encode(countryCode);
	}

	private static String url(String path) {
		return url(path, sessionId());
	}

	private static String page(String path, int offset, Object limit) {
		return path + (path.contains("?") ? "&" : "?") + "offset=" + offset + "&limit=" + limit;
	}

	public static String searchArtistsUrl(String query, int offset, int limit) {
		return url(page("search/artists?query=" + encode(query), offset, limit));
	}

	public static String searchTracksUrl(String query, int offset, int limit) {
		return url(page("search/tracks?query=" + encode(query), offset, limit));
	}

	public static String searchAlbumsUrl(String query, int offset, int limit) {
		return url(page("search/albums?query=" + encode(query), offset, limit));
	}

	/** Playlists (mixes) matching a search. */
	public static String searchPlaylistsUrl(String query, int offset, int limit) {
		return url(page("search/playlists?query=" + encode(query), offset, limit));
	}

	/** The "What's New" menu. */
	public static String featuredUrl() {
		return url("featured");
	}

	/** The "TIDAL Rising" menu. */
	public static String risingUrl() {
		return url("rising");
	}

	/** The playlist moods. */
	public static String moodsUrl() {
		return url("moods");
	}

	/** The genres. */
	public static String genresUrl() {
		return url("genres");
	}

	/** The "TIDAL Discovery" menu. */
	public static String discoveryUrl() {
		return url("discovery");
	}

	/** The artist whose picture heads the artist page. */
	public static String artistUrl(String id) {
		return url("artists/" + id);
	}

	/** A section of a menu entry: e.g. featured/{path}/albums; an artist's tracks are its top tracks. */
	public static String sectionUrl(String category, String path, String type, int offset, int limit) {
		if ("artists".equals(category) && "tracks".equals(type)) {
			return topTracksUrl(category, path, offset, limit);
		}
		return url(page(category + "/" + path + "/" + type, offset, limit));
	}

	public static String trackItemsUrl(String type, String id, int offset, String limit) {
		return buildPlayUrl(type, id, offset, limit);
	}

	/** The top tracks of an artist. */
	public static String topTracksUrl(String type, String id, int offset, int limit) {
		return url(page(type + "/" + id + "/toptracks", offset, limit));
	}

	/** The albums of an artist, filter ALBUMS, EPSANDSINGLES or COMPILATIONS. */
	public static String artistAlbumsUrl(String type, String id, String filter, int offset, int limit) {
		return url(page(type + "/" + id + "/albums?filter=" + encode(filter), offset, limit));
	}

	public static String albumTracksUrl(String id, int offset, String limit) {
		return tracksUrl("albums", id, offset, limit);
	}

	/** A user's favourite playlists, albums, artists or tracks. */
	public static String userFavoritesUrl(String userId, String type, String sessionId, int offset, int limit) {
		return url(page("users/" + userId + "/favorites/" + type, offset, limit), sessionId);
	}

	/** The playlists a user made. */
	public static String userPlaylistsUrl(String userId, String sessionId) {
		return url("users/" + userId + "/playlists", sessionId);
	}

	public static String tracksUrl(String type, String id, int offset, String limit) {
		return url(page(type + "/" + id + "/tracks", offset, limit));
	}

	/** Where a favourite is added (POST). */
	public static String addFavoriteUrl(String userId, String type, String sessionId) {
		return url("users/" + userId + "/favorites/" + type, sessionId);
	}

	/** One entry of a playlist (DELETE). */
	public static String deleteItemUrl(String uuid, int index, String sessionId) {
		return url("playlists/" + uuid + "/items/" + index, sessionId);
	}

	/** One favourite (DELETE). */
	public static String favoriteUrl(String userId, String type, String id, String sessionId) {
		return url("users/" + userId + "/favorites/" + type + "/" + id, sessionId);
	}

	/** Where tracks are added to a playlist (POST; session and country go in the form). */
	public static String addTracksUrl(String uuid) {
		return baseUrl + "playlists/" + uuid + "/items";
	}

	/** An image id such as "a1b2-..." at a size "320x320"; "" without an id. */
	public static String imageUrl(String id, String size) {
		if (id == null || id.trim().length() == 0) {
			return "";
		}
		if (size == null || size.trim().length() == 0) {
			size = "320x320";
		}
		return imageBaseUrl + id.replace('-', '/') + "/" + size + ".jpg";
	}

	/** The queue source of a menu section (same page as sectionUrl). */
	public static String buildUrl(String category, String path, String type, int offset, int limit) {
		return sectionUrl(category, path, type, offset, limit);
	}

	/** The queue source of an artist's top tracks. */
	public static String buildUrl(String type, String id, int offset, int limit) {
		return topTracksUrl(type, id, offset, limit);
	}

	/** The queue source of one object, e.g. a single track. */
	public static String buildUrl(String type, String id, int offset, String limit) {
		return url(page(type + "/" + id, offset, limit));
	}

	public static String buildPlaylistUrl(String type, String id, int offset, String limit) {
		return tracksUrl(type, id, offset, limit);
	}

	public static String buildAlbumUrl(String id, int offset, String limit) {
		return tracksUrl("albums", id, offset, limit);
	}

	/** Tracks of a playlist, or of an album for any other type. */
	public static String buildPlayUrl(String type, String id, int offset, String limit) {
		return tracksUrl("playlists".equals(type) ? type : "albums", id, offset, limit);
	}
}
