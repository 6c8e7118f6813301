package com.galsaza.action.rhapsody;

/**
 * Napster (Rhapsody) REST URL templates for String.format. Catalog calls take the api key first;
 * member calls get the access token added by RhapsodyApi. The bases are settings (runs and tests
 * point them at a stand-in).
 */
public class RhapsodyUrls {

	public static String baseUrl = "https://api.rhapsody.com/v1/";
	/** The same API as the catalog queue URLs handed to the speaker name it. */
	public static String httpBaseUrl = "http://api.rhapsody.com/v1/";
	public static String imageBaseUrl = "https://api.napster.com/imageserver/";

	/** The api key the catalog calls pass (as the app has it). */
	public static final String API_KEY = "ZTg0Njg0YmYtZjU0Yi00NTcyLWJjNWYtNzg4MWU5ZGM2NDhi";

	/** Set while the account is being logged out. */
	public static boolean loggingOut = false;

	private static final String PAGE = "&limit=%s&offset=%s";

	public static String topTracksUrl() {
		return baseUrl + "tracks/top?apikey=%s" + PAGE;
	}

	public static String postsUrl() {
		return baseUrl + "posts?apikey=%s" + PAGE;
	}

	public static String newAlbumsUrl() {
		return baseUrl + "albums/new?apikey=%s" + PAGE;
	}

	public static String topArtistsUrl() {
		return baseUrl + "artists/top?apikey=%s" + PAGE;
	}

	public static String getGenresUrl() {
		return baseUrl + "genres?apikey=%s";
	}

	public static String topAlbumsUrl() {
		return baseUrl + "albums/top?apikey=%s" + PAGE;
	}

	public static String featuredAlbumsUrl() {
		return baseUrl + "albums/featured?apikey=%s" + PAGE;
	}

	public static String editorialPostsUrl() {
		return baseUrl + "genres/%s/posts?apikey=%s&limit=%s";
	}

	public static String albumDetailUrl() {
		return baseUrl + "albums/%s?apikey=%s";
	}

	public static String artistBioUrl() {
		return baseUrl + "artists/%s/bio?apikey=%s";
	}

	public static String artistDetailUrl() {
		return baseUrl + "artists/%s?apikey=%s";
	}

	public static String artistTracksUrl() {
		return baseUrl + "artists/%s/tracks?apikey=%s";
	}

	/** The top tracks of a genre. */
	public static String genreTopTracksUrl() {
		return baseUrl + "genres/%s/tracks/top?apikey=%s" + PAGE;
	}

	public static String artistAlbumListUrl() {
		return baseUrl + "artists/%s/albums?apikey=%s&limit=%s";
	}

	public static String similarArtistsUrl() {
		return baseUrl + "artists/%s/similar?apikey=%s";
	}

	/** The playlists featuring an artist. */
	public static String artistPlaylistsUrl() {
		return baseUrl + "artists/%s/playlists?apikey=%s&limit=%s";
	}

	/** The tracks of a playlist. */
	public static String playlistTracksUrl() {
		return baseUrl + "playlists/%s/tracks?apikey=%s";
	}

	/** The new albums of a genre. */
	public static String genreNewAlbumsUrl() {
		return baseUrl + "genres/%s/albums/new?apikey=%s&limit=%s";
	}

	public static String artistTracksPagedUrl() {
		return baseUrl + "artists/%s/tracks?apikey=%s" + PAGE;
	}

	/** The top albums of a genre. */
	public static String genreTopAlbumsUrl() {
		return baseUrl + "genres/%s/albums/top?apikey=%s&limit=%s";
	}

	/** The top artists of a genre. */
	public static String genreTopArtistsUrl() {
		return baseUrl + "genres/%s/artists/top?apikey=%s&limit=%s";
	}

	/** The stations of a genre. */
	public static String genreStationsUrl() {
		return baseUrl + "genres/%s/stations?apikey=%s";
	}

	public static String postDetailUrl() {
		return baseUrl + "posts/%s?apikey=%s";
	}

	public static String searchUrl() {
		return baseUrl + "search?apikey=%s&limit=%s&q=%s&type=%s";
	}

	public static String memberFavoriteTracksUrl() {
		return baseUrl + "me/favorites?limit=%s&offset=%s";
	}

	public static String memberTracksUrl() {
		return baseUrl + "me/listens";
	}

	public static String libraryTracksUrl() {
		return baseUrl + "me/library/tracks?limit=%s&offset=%s";
	}

	public static String libraryArtistsUrl() {
		return baseUrl + "me/library/artists";
	}

	public static String libraryArtistAlbumsUrl() {
		return baseUrl + "me/library/artists/%s/albums?limit=%s&offset=%s";
	}

	public static String libraryAlbumsUrl() {
		return baseUrl + "me/library/albums";
	}

	public static String libraryStationsUrl() {
		return baseUrl + "me/library/stations";
	}

	public static String libraryPlaylistsUrl() {
		return baseUrl + "me/library/playlists";
	}

	public static String createPlaylistUrl() {
		return baseUrl + "me/library/playlists";
	}

	public static String deleteFromLibraryUrl() {
		return baseUrl + "me/library/playlists/%s";
	}

	/** Adds a track (form id) to the playlist with this id. */
	public static String addTrackToPlaylistUrl() {
		return baseUrl + "me/library/playlists/%s/tracks";
	}

	/** Sets the tracks (form ids) of a playlist. */
	public static String addTracksToPlaylistUrl() {
		return baseUrl + "me/library/playlists/%s";
	}

	public static String deleteAlbumUrl() {
		return baseUrl + "me/library/albums/%s";
	}

	public static String addArtistUrl() {
		return baseUrl + "me/library/artists";
	}

	/** The track if it is one of the member's favourites (loadFavoriteStatus looks it up). */
	public static String favoriteTrackUrl() {
		return baseUrl + "me/favorites/%s";
	}

	public static String addTrackToFavoritesUrl() {
		return baseUrl + "me/favorites";
	}

	/** Removes a favourite track (option 8, paired with add-to-favourites). */
	public static String deleteFavoriteTrackUrl() {
		return baseUrl + "me/favorites/%s";
	}

	public static String deleteStationUrl() {
		return baseUrl + "me/library/stations/%s";
	}

	public static String deletePlaylistUrl() {
		return baseUrl + "me/library/playlists/%s";
	}

	public static String addPlaylistUrl() {
		return baseUrl + "me/library/playlists";
	}

	public static String addStationUrl() {
		return baseUrl + "me/library/stations";
	}

	public static String deleteVideoUrl() {
		return baseUrl + "me/library/videos/%s";
	}

	public static String libraryAlbumTracksUrl() {
		return baseUrl + "me/library/albums/%s/tracks";
	}

	public static String trackDetailUrl() {
		return baseUrl + "tracks/%s?apikey=%s";
	}
}
