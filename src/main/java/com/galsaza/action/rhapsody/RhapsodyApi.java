/*
 * Exposes the remote music API as static calls that fill a RhapsodyUrls template, replay any
 * cached body, fetch a fresh body with HttpClient2 and hand RhapsodyParser results to the caller's
 * callback. Most read calls first look up RhapsodyCache by the formatted URL, with an empty path
 * for public calls and the member's username for most member calls. On a hit, the cached body is
 * parsed and delivered synchronously before the request is sent. The network reply then stores a
 * new entry and delivers again, so one call can reach onSuccess twice. Member calls resolve an
 * account through AccountManager and send its access token either as a query parameter or as a
 * Bearer header, and the token never enters the cache name. Write calls skip the cache and mostly
 * pass the caller's EmptyCallback straight to HttpClient2.
 */
package com.galsaza.action.rhapsody;

import android.content.Context;

import com.galsaza.action.rhapsody.RhapsodyCallbacks.DataCallback;
import com.galsaza.action.rhapsody.RhapsodyCallbacks.IdItemCallback;
import com.galsaza.action.rhapsody.RhapsodyCallbacks.ItemCallback;
import com.galsaza.action.rhapsody.RhapsodyCallbacks.SearchResultCallback;
import com.galsaza.http.DefaultHeaders;
import com.galsaza.http.HttpClient2;
import com.galsaza.http.HttpClient2.Header;
import com.galsaza.model.FileData;
import com.galsaza.model.rhapsody.ArtistCategory;
import com.galsaza.model.rhapsody.PostInfo;
import com.galsaza.model.rhapsody.RhapsodyAlbum;
import com.galsaza.model.rhapsody.RhapsodyArtist;
import com.galsaza.model.rhapsody.RhapsodyArtistTracks;
import com.galsaza.model.rhapsody.RhapsodyGetUserInfoItem;
import com.galsaza.model.rhapsody.RhapsodyPlaylist;
import com.galsaza.model.rhapsody.RhapsodyStation;
import com.galsaza.model.rhapsody.RhapsodyTrack;
import com.galsaza.model.rhapsody.SimilarArtistsInfo;
import com.galsaza.action.log.core.DebugLog;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.okhttp.EmptyCallback;
import com.galsaza.utils.okhttp.OkHttpResponseItem;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static and the class keeps no state of its own besides serviceName; cached
 * bodies live in the RhapsodyCache singleton, and account data comes from AccountManager.
 */
public class RhapsodyApi {

	/**
	 * This is the second argument to every AccountManager.getUserInfo lookup in this class. It is
	 * public and not final, so reassigning it changes which account every member call reads.
	 */
	public static String serviceName = "Rhapsody";

	/**
	 * Fetches one page of top tracks. For example, limit 20 and offset 40 asks for the 20 items
	 * after the first 40, and that exact formatted URL is the cache name, so each page has its own
	 * entry. A cached hit is delivered before the request is queued, and the network reply is
	 * delivered again afterwards.
	 */
	public static void getTopTracks(int limit, int offset, DataCallback callback) {
		// The format arguments are the fixed string, limit and offset, in that order. The order
		// must match the template from RhapsodyUrls; the same fixed string is passed by every call
		// here that is not member-scoped.
		String url = String.format(RhapsodyUrls.topTracksUrl(), RhapsodyUrls.API_KEY, limit, offset);
		// deliver the cached copy first; the request below refreshes it
		FileData fd = RhapsodyCache.getInstance().get(url, "");
		// A hit needs a non-null entry whose name is non-empty. Every put in this class sets the
		// name to the URL, so an entry without a name counts as a miss. The request below is sent
		// whether or not there was a hit.
		if (fd != null && fd.name != null && fd.name.length() > 0) {
			if (callback != null) {
				// new String(fd.bytes) decodes with the platform default charset, the same one
				// getBytes() used when the entry was stored, so the body comes back unchanged on
				// the same device.
				parseTrackList(new String(fd.bytes), callback);
			}
		}
		// These final copies let the anonymous callback use the caller's callback and the URL
		// after this method has returned. urlTemp is also the name of the cache entry written on
		// success.
		final DataCallback callbackTemp = callback;
		final String urlTemp = url;
		// Public calls such as this one send only the default headers. No member token is added,
		// and the URL has no token in it.
		HttpClient2.getAsync(DefaultHeaders.create(), url, new EmptyCallback() {
			@Override
			public void onSuccess(Object result) {
				// A null result is sent to this callback's own onFailure. The caller then gets a
				// failure whose message is "err" instead of getting no reply at all.
				if (result == null) {
					this.onFailure(new Exception("err"));
				} else {
					// The body string is cached before it is parsed. A body that fails to parse is
					// therefore still stored, and it fails the same way when a later call replays
					// it from the cache.
					OkHttpResponseItem resp = (OkHttpResponseItem) result;
					if (resp == null) {
						this.onFailure(new Exception("err"));
					} else {

						// The entry uses the bare URL as its name and an empty path, the same pair
						// the lookup above reads. A later call with the same limit and offset will
						// hit it.
						FileData item = new FileData();
						item.name = urlTemp;
						item.bytes = resp.body.getBytes();
						item.path = "";
						RhapsodyCache.getInstance().put(item);

						// This second delivery happens even if the cached list was already
						// delivered, so callers that append to a list would see the items twice.
						parseTrackList(resp.body, callbackTemp);
					}
				}
			}

			@Override
			public void onFailure(Exception error) {
				// Network errors reach the caller unchanged. With a null callback the failure is
				// dropped silently.
				if (callbackTemp != null)
					callbackTemp.onFailure(error);

			}

		});
	}

	/**
	 * This parses a JSON array body into RhapsodyTrack items. It serves top tracks, genre top
	 * tracks, paged artist tracks, playlist tracks, album tracks, and member and library tracks. A
	 * JSON error is reported as a new Exception("error"), without the parser's message.
	 */
	private static void parseTrackList(String body, DataCallback callback) {
		List<RhapsodyTrack> trackList = null;
		// An empty body fails early only when a callback exists. With a null callback the code
		// falls through to new JSONArray, whose JSONException is caught, and nothing is reported.
		if (StringUtils.isEmpty(body) && callback != null) {
			callback.onFailure(new Exception("error"));
			return;
		}
		try {
			JSONArray jsonArr = new JSONArray(body);
			trackList = RhapsodyParser.parseTrackList(jsonArr);

		} catch (JSONException e) {
			e.printStackTrace();
			if (callback != null) {
				callback.onFailure(new Exception("error"));
				// The return sits inside the null check. For a real callback, a JSON error
				// therefore never goes on to onSuccess with a null list.
				return;
			}
		}

		if (callback != null) {
			// The list passed on is exactly what RhapsodyParser.parseTrackList returned for the array.
			callback.onSuccess(trackList);
		}
	}

	/**
	 * This is the search form of parseTrackList. It returns type on failure, and type and keyword
	 * on success, so one SearchResultCallback can tell replies from different searches apart.
	 */
	private static void parseTrackListWithCallback(String keyword, String body, String type, SearchResultCallback callback) {
		List<RhapsodyTrack> trackList = null;
		// Unlike parseTrackList there is no empty-body check here. An empty or malformed body
		// reaches JSONArray and is reported with the parser's message, together with the search
		// type.
		try {
			JSONArray jsonArr = new JSONArray(body);
			trackList = RhapsodyParser.parseTrackList(jsonArr);

		} catch (JSONException e) {
			e.printStackTrace();
			if (callback != null) {
				callback.onFailure(new Throwable(e.getLocalizedMessage()), type);
				return;
			}
		}

		if (callback != null) {
			callback.onSuccess(trackList, type, keyword);
		}
	}

	/**
	 * Follows the same cache-then-network flow as getTopTracks, but parses the body as posts.
	 * Failures arrive either as the network exception or as a Throwable that carries the JSON
	 * message.
	 */
	public static void getPosts(int limit, int offset, DataCallback callback) {
		String url = String.format(RhapsodyUrls.postsUrl(), RhapsodyUrls.API_KEY, limit, offset);
		FileData fd = RhapsodyCache.getInstance().get(url, "");
		if (fd != null && fd.name != null && fd.name.length() > 0) {
			if (callback != null) {
				parsePostList(new String(fd.bytes), callback);
			}
		}

		final DataCallback callbackTemp = callback;
		final String urlTemp = url;
		HttpClient2.getAsync(DefaultHeaders.create(), url, new EmptyCallback() {
			@Override
			public void onSuccess(Object result) {
				if (result == null) {
					this.onFailure(new Exception("err"));
				} else {
					OkHttpResponseItem resp = (OkHttpResponseItem) result;
					if (resp == null) {
						this.onFailure(new Exception("err"));
					} else {

						FileData item = new FileData();
						item.name = urlTemp;
						item.bytes = resp.body.getBytes();
						item.path = "";
						RhapsodyCache.getInstance().put(item);

						parsePostList(resp.body, callbackTemp);
					}
				}
			}

			@Override
			public void onFailure(Exception error) {
				if (callbackTemp != null)
					callbackTemp.onFailure(error);

			}

		});

	}

	/**
	 * This parses a JSON array into PostInfo items through RhapsodyParser.parsePostList. It is used for
	 * posts and editorial posts, and a failure carries the JSON message.
	 */
	private static void parsePostList(String body, DataCallback callback) {
		// postList stays null only after a JSON error, and in that case a non-null callback has
		// already returned. onSuccess therefore receives whatever RhapsodyParser.parsePostList
		// produced.
		List<PostInfo> postList = null;
		try {
			JSONArray jsonArr = new JSONArray(body);
			postList = RhapsodyParser.parsePostList(jsonArr);

		} catch (JSONException e) {
			e.printStackTrace();
			if (callback != null) {
				callback.onFailure(new Throwable(e.getLocalizedMessage()));
				return;
			}
		}

		if (callback != null) {
			callback.onSuccess(postList);
		}
	}

	/**
	 * Fetches a page of new albums. The URL, and so the cache name, is built from limit and
	 * offset, so changing either argument misses the cache and creates a separate entry.
	 */
	public static void getNewAlbums(int limit, int offset, DataCallback callback) {
		String url = String.format(RhapsodyUrls.newAlbumsUrl(), RhapsodyUrls.API_KEY, limit, offset);
		FileData fd = RhapsodyCache.getInstance().get(url, "");
		if (fd != null && fd.name != null && fd.name.length() > 0) {
			if (callback != null) {
				parseAlbumList(new String(fd.bytes), callback);
			}
		}

		final DataCallback callbackTemp = callback;
		final String urlTemp = url;
		HttpClient2.getAsync(DefaultHeaders.create(), url, new EmptyCallback() {
			@Override
			public void onSuccess(Object result) {
				if (result == null) {
					this.onFailure(new Exception("err"));
				} else {
					OkHttpResponseItem resp = (OkHttpResponseItem) result;
					if (resp == null) {
						this.onFailure(new Exception("err"));
					} else {

						FileData item = new FileData();
						item.name = urlTemp;
						item.bytes = resp.body.getBytes();
						item.path = "";
						RhapsodyCache.getInstance().put(item);

						parseAlbumList(resp.body, callbackTemp);
					}
				}
			}

			@Override
			public void onFailure(Exception error) {
				if (callbackTemp != null)
					callbackTemp.onFailure(error);

			}

		});

	}

	/**
	 * Parses a JSON array into albums through RhapsodyParser.parseAlbumList. Only getNewAlbums
	 * calls it, and its body matches parseAlbumResponse line for line.
	 */
	private static void parseAlbumList(String body, DataCallback callback) {
		List<RhapsodyAlbum> albList = null;
		try {
			JSONArray jsonArr = new JSONArray(body);
			albList = RhapsodyParser.parseAlbumList(jsonArr);

		} catch (JSONException e) {
			e.printStackTrace();
			if (callback != null) {
				callback.onFailure(new Throwable(e.getLocalizedMessage()));
				return;
			}
		}

		if (callback != null) {
			callback.onSuccess(albList);
		}
	}

	/**
	 * Fetches a page of top artists as a JSON array parsed into RhapsodyArtist items. Any cached
	 * page is replayed first; unlike some calls below, there is no flag to skip the replay.
	 */
	public static void getTopArtists(int limit, int offset, DataCallback callback) {
		String url = String.format(RhapsodyUrls.topArtistsUrl(), RhapsodyUrls.API_KEY, limit, offset);
		FileData fd = RhapsodyCache.getInstance().get(url, "");
		if (fd != null && fd.name != null && fd.name.length() > 0) {
			if (callback != null) {
				parseArtistList(new String(fd.bytes), callback);
			}
		}
		final DataCallback callbackTemp = callback;
		final String urlTemp = url;
		HttpClient2.getAsync(DefaultHeaders.create(), url, new EmptyCallback() {
			@Override
			public void onSuccess(Object result) {
				if (result == null) {
					this.onFailure(new Exception("err"));
				} else {
					OkHttpResponseItem resp = (OkHttpResponseItem) result;
					if (resp == null) {
						this.onFailure(new Exception("err"));
					} else {

						FileData item = new FileData();
						item.name = urlTemp;
						item.bytes = resp.body.getBytes();
						item.path = "";
						RhapsodyCache.getInstance().put(item);

						parseArtistList(resp.body, callbackTemp);
					}
				}
			}

			@Override
			public void onFailure(Exception error) {
				if (callbackTemp != null)
					callbackTemp.onFailure(error);

			}

		});

	}

	/**
	 * This parses a JSON array through RhapsodyParser.parseArtistList into RhapsodyArtist items. It is
	 * used for top artists, genre top artists and library artists.
	 */
	private static void parseArtistList(String body, DataCallback callback) {
		List<RhapsodyArtist> artistList = null;
		try {
			JSONArray jsonArr = new JSONArray(body);
			artistList = RhapsodyParser.parseArtistList(jsonArr);

		} catch (JSONException e) {
			e.printStackTrace();
			if (callback != null) {
				callback.onFailure(new Throwable(e.getLocalizedMessage()));
				return;
			}
		}

		if (callback != null) {
			callback.onSuccess(artistList);
		}
	}

	/**
	 * This is the search form of parseArtistList. A JSON failure is reported with the search type,
	 * and a success is reported with the list, the type and the keyword, in that order.
	 */
	private static void parseArtistListWithCallback(String keyword, String body, String type, SearchResultCallback callback) {
		List<RhapsodyArtist> playList = null;
		try {
			JSONArray jsonArr = new JSONArray(body);
			playList = RhapsodyParser.parseArtistList(jsonArr);

		} catch (JSONException e) {
			e.printStackTrace();
			if (callback != null) {
				callback.onFailure(new Throwable(e.getLocalizedMessage()), type);
				return;
			}
		}

		if (callback != null) {
			callback.onSuccess(playList, type, keyword);
		}
	}

	/**
	 * There is no paging here. The URL depends only on RhapsodyUrls.API_KEY, so one cache entry
	 * serves every call, and each new reply overwrites it.
	 */
	public static void getGenres(DataCallback callback) {
		String url = String.format(RhapsodyUrls.getGenresUrl(), RhapsodyUrls.API_KEY);
		FileData fd = RhapsodyCache.getInstance().get(url, "");
		if (fd != null && fd.name != null && fd.name.length() > 0) {
			if (callback != null) {
				parseGenreList(new String(fd.bytes), callback);
			}
		}
		final DataCallback callbackTemp = callback;
		final String urlTemp = url;
		HttpClient2.getAsync(DefaultHeaders.create(), url, new EmptyCallback() {
			@Override
			public void onSuccess(Object result) {
				if (result == null) {
					this.onFailure(new Exception("err"));
				} else {
					OkHttpResponseItem resp = (OkHttpResponseItem) result;
					if (resp == null) {
						this.onFailure(new Exception("err"));
					} else {

						FileData item = new FileData();
						item.name = urlTemp;
						item.bytes = resp.body.getBytes();
						item.path = "";
						RhapsodyCache.getInstance().put(item);

						parseGenreList(resp.body, callbackTemp);
					}
				}
			}

			@Override
			public void onFailure(Exception error) {
				if (callbackTemp != null)
					callbackTemp.onFailure(error);

			}

		});

	}

	/**
	 * Parses the genre array with RhapsodyParser.parseCategoryList into ArtistCategory items.
	 * getGenres is the only caller.
	 */
	private static void parseGenreList(String body, DataCallback callback) {
		List<ArtistCategory> genreList = null;
		try {
			JSONArray jsonArr = new JSONArray(body);
			genreList = RhapsodyParser.parseCategoryList(jsonArr);

		} catch (JSONException e) {
			e.printStackTrace();
			if (callback != null) {
				callback.onFailure(new Throwable(e.getLocalizedMessage()));
				return;
			}
		}

		if (callback != null) {
			callback.onSuccess(genreList);
		}
	}

	/**
	 * Fetches a page of top albums. It shares parseAlbumResponse with featured, genre, artist and
	 * library albums, so a change to that parser affects all of them.
	 */
	public static void getTopAlbums(int limit, int offset, DataCallback callback) {
		String url = String.format(RhapsodyUrls.topAlbumsUrl(), RhapsodyUrls.API_KEY, limit, offset);
		FileData fd = RhapsodyCache.getInstance().get(url, "");
		if (fd != null && fd.name != null && fd.name.length() > 0) {
			if (callback != null) {
				parseAlbumResponse(new String(fd.bytes), callback);
			}
		}

		final DataCallback callbackTemp = callback;
		final String urlTemp = url;
		HttpClient2.getAsync(DefaultHeaders.create(), url, new EmptyCallback() {
			@Override
			public void onSuccess(Object result) {
				if (result == null) {
					this.onFailure(new Exception("err"));
				} else {
					OkHttpResponseItem resp = (OkHttpResponseItem) result;
					if (resp == null) {
						this.onFailure(new Exception("err"));
					} else {

						FileData item = new FileData();
						item.name = urlTemp;
						item.bytes = resp.body.getBytes();
						item.path = "";
						RhapsodyCache.getInstance().put(item);

						parseAlbumResponse(resp.body, callbackTemp);
					}
				}
			}

			@Override
			public void onFailure(Exception error) {
				if (callbackTemp != null)
					callbackTemp.onFailure(error);

			}

		});

	}

	/**
	 * This parses a JSON array into RhapsodyAlbum items. It is shared by top and featured
	 * albums, new and top albums of a genre, artist albums and library albums.
	 */
	private static void parseAlbumResponse(String body, DataCallback callback) {
		List<RhapsodyAlbum> albumList = null;
		try {
			JSONArray jsonArr = new JSONArray(body);
			albumList = RhapsodyParser.parseAlbumList(jsonArr);

		} catch (JSONException e) {
			e.printStackTrace();
			if (callback != null) {
				callback.onFailure(new Throwable(e.getLocalizedMessage()));
				return;
			}
		}

		if (callback != null) {
			callback.onSuccess(albumList);
		}
	}

	/**
	 * This is the search form of parseAlbumResponse. A failure carries only the type, and a
	 * success carries the album list, the type and the keyword, so one SearchResultCallback can
	 * tell album results apart from other searches.
	 */
	private static void parseAlbumResponseWithCallback(String keyword, String body, String type, SearchResultCallback callback) {
		List<RhapsodyAlbum> albumList = null;
		try {
			JSONArray jsonArr = new JSONArray(body);
			albumList = RhapsodyParser.parseAlbumList(jsonArr);

		} catch (JSONException e) {
			e.printStackTrace();
			if (callback != null) {
				callback.onFailure(new Throwable(e.getLocalizedMessage()), type);
				return;
			}
		}

		if (callback != null) {
			callback.onSuccess(albumList, type, keyword);
		}
	}

	/**
	 * Fetches a page of featured albums. It has the same argument order as getTopAlbums
	 * (RhapsodyUrls.API_KEY, then limit, then offset) but uses a different template, so the two
	 * calls never share cache entries.
	 */
	public static void getFeaturedAlbums(int limit, int offset, DataCallback callback) {
		String url = String.format(RhapsodyUrls.featuredAlbumsUrl(), RhapsodyUrls.API_KEY, limit, offset);
		FileData fd = RhapsodyCache.getInstance().get(url, "");
		if (fd != null && fd.name != null && fd.name.length() > 0) {
			if (callback != null) {
				parseAlbumResponse(new String(fd.bytes), callback);
			}
		}

		final DataCallback callbackTemp = callback;
		final String urlTemp = url;
		HttpClient2.getAsync(DefaultHeaders.create(), url, new EmptyCallback() {
			@Override
			public void onSuccess(Object result) {
				if (result == null) {
					this.onFailure(new Exception("err"));
				} else {
					OkHttpResponseItem resp = (OkHttpResponseItem) result;
					if (resp == null) {
						this.onFailure(new Exception("err"));
					} else {

						FileData item = new FileData();
						item.name = urlTemp;
						item.bytes = resp.body.getBytes();
						item.path = "";
						RhapsodyCache.getInstance().put(item);

						parseAlbumResponse(resp.body, callbackTemp);
					}
				}
			}

			@Override
			public void onFailure(Exception error) {
				if (callbackTemp != null)
					callbackTemp.onFailure(error);

			}

		});

	}

	// Editorial posts
	public static void getEditorialPostsByGenre(String category, int limit, DataCallback callback) {
		// The category fills the first slot, ahead of RhapsodyUrls.API_KEY and limit. There is no
		// offset, so each pair of category and limit has exactly one cache entry.
		String url = String.format(RhapsodyUrls.editorialPostsUrl(), category, RhapsodyUrls.API_KEY, limit);
		FileData fd = RhapsodyCache.getInstance().get(url, "");
		if (fd != null && fd.name != null && fd.name.length() > 0) {
			if (callback != null) {
				parsePostList(new String(fd.bytes), callback);
			}
		}

		final DataCallback callbackTemp = callback;
		final String urlTemp = url;
		HttpClient2.getAsync(DefaultHeaders.create(), url, new EmptyCallback() {
			@Override
			public void onSuccess(Object result) {
				if (result == null) {
					this.onFailure(new Exception("err"));
				} else {
					OkHttpResponseItem resp = (OkHttpResponseItem) result;
					if (resp == null) {
						this.onFailure(new Exception("err"));
					} else {

						FileData item = new FileData();
						item.name = urlTemp;
						item.bytes = resp.body.getBytes();
						item.path = "";
						RhapsodyCache.getInstance().put(item);

						String response = resp.body;
						// The whole body is logged at verbose level after it is cached and before
						// it is parsed.
						DebugLog.logVerbose("RHAPSODY", "getEditorialPostsByGenre  onSuccess: " + response);
						parsePostList(response, callbackTemp);
					}
				}
			}

			@Override
			public void onFailure(Exception error) {
				if (callbackTemp != null)
					callbackTemp.onFailure(error);
				// This log runs after the callback and reads the error's localized message.
				DebugLog.logVerbose("RHAPSODY", "getEditorialPostsByGenre  onFailure: " + error.getLocalizedMessage());

			}

		});

	}

	/**
	 * Loads one album by id. The id is handed back on every success and failure, so a caller with
	 * several detail requests in flight can match each reply to its request. The parameter is
	 * final so the anonymous callback can read it.
	 */
	public static void getAlbumDetail(final String id, IdItemCallback callback) {
		String url = String.format(RhapsodyUrls.albumDetailUrl(), id, RhapsodyUrls.API_KEY);
		FileData fd = RhapsodyCache.getInstance().get(url, "");
		if (fd != null && fd.name != null && fd.name.length() > 0) {
			if (callback != null) {
				parseAlbumDetail(id, new String(fd.bytes), callback);
			}
		}

		final IdItemCallback callbackTemp = callback;
		final String urlTemp = url;
		HttpClient2.getAsync(DefaultHeaders.create(), url, new EmptyCallback() {
			@Override
			public void onSuccess(Object result) {
				if (result == null) {
					this.onFailure(new Exception("err"));
				} else {
					OkHttpResponseItem resp = (OkHttpResponseItem) result;
					if (resp == null) {
						this.onFailure(new Exception("err"));
					} else {
						// The raw body is logged before it is cached. This is the only point where
						// the unparsed album reply can be seen.
						DebugLog.logVerbose("RHAPSODY", "getAlbumDetail onSuccess: " + resp.body);

						FileData item = new FileData();
						item.name = urlTemp;
						item.bytes = resp.body.getBytes();
						item.path = "";
						RhapsodyCache.getInstance().put(item);

						parseAlbumDetail(id, resp.body, callbackTemp);
					}
				}
			}

			@Override
			public void onFailure(Exception error) {
				// The failure is logged before the callback runs, and the id goes along with the
				// error.
				DebugLog.logVerbose("RHAPSODY", "getAlbumDetail onFailure: " + error.getMessage());
				if (callbackTemp != null)
					callbackTemp.onFailure(error, id);

			}

		});

	}

	/**
	 * Parses a single JSON object rather than an array. A JSONException is reported as a Throwable
	 * carrying the parser's message and the album id.
	 */
	private static void parseAlbumDetail(final String id, String body, IdItemCallback callback) {
		RhapsodyAlbum album = null;
		try {
			JSONObject json = new JSONObject(body);
			album = RhapsodyParser.parseAlbum(json);

		} catch (JSONException e) {
			e.printStackTrace();
			if (callback != null) {
				callback.onFailure(new Throwable(e.getLocalizedMessage()), id);
				return;
			}
		}

		if (callback != null) {
			callback.onSuccess(album, id);
		}
	}

	/**
	 * The artist id or name fills the first slot of the template, followed by
	 * RhapsodyUrls.API_KEY. The reply is passed on as text; it is never parsed as JSON.
	 */
	public static void getArtistBio(String artistIdOrName, ItemCallback callback) {
		String url = String.format(RhapsodyUrls.artistBioUrl(), artistIdOrName, RhapsodyUrls.API_KEY);

		FileData fd = RhapsodyCache.getInstance().get(url, "");
		if (fd != null && fd.name != null && fd.name.length() > 0) {
			if (callback != null) {
				parseArtistBio(new String(fd.bytes), callback);
			}
		}

		final ItemCallback callbackTemp = callback;
		final String urlTemp = url;
		HttpClient2.getAsync(DefaultHeaders.create(), url, new EmptyCallback() {
			@Override
			public void onSuccess(Object result) {
				if (result == null) {
					this.onFailure(new Exception("err"));
				} else {
					OkHttpResponseItem resp = (OkHttpResponseItem) result;
					if (resp == null) {
						this.onFailure(new Exception("err"));
					} else {

						FileData item = new FileData();
						item.name = urlTemp;
						item.bytes = resp.body.getBytes();
						item.path = "";
						RhapsodyCache.getInstance().put(item);

						parseArtistBio(resp.body, callbackTemp);
					}
				}
			}

			@Override
			public void onFailure(Exception error) {
				if (callbackTemp != null)
					callbackTemp.onFailure(error);

			}

		});
	}

	/**
	 * Hands the body over unparsed as a String. An empty body is reported as a Throwable whose
	 * message is "no BiosBlurbs" instead of succeeding with empty text.
	 */
	private static void parseArtistBio(String body, ItemCallback callback) {
		String detail = null;
		if (StringUtils.isEmpty(body)) {
			callback.onFailure(new Throwable("no BiosBlurbs"));
			return;
		}
		detail = body;
		callback.onSuccess(detail);
	}

	/**
	 * Loads one artist as a JSON object. It takes the same kind of argument as getArtistBio, so it
	 * fills its template in the same way.
	 */
	public static void getArtistDetail(String artistIdOrName, ItemCallback callback) {
		String url = String.format(RhapsodyUrls.artistDetailUrl(), artistIdOrName, RhapsodyUrls.API_KEY);
		FileData fd = RhapsodyCache.getInstance().get(url, "");
		if (fd != null && fd.name != null && fd.name.length() > 0) {
			if (callback != null) {
				parseArtistDetail(new String(fd.bytes), callback);
			}
		}

		final ItemCallback callbackTemp = callback;
		final String urlTemp = url;
		HttpClient2.getAsync(DefaultHeaders.create(), url, new EmptyCallback() {
			@Override
			public void onSuccess(Object result) {
				if (result == null) {
					this.onFailure(new Exception("err"));
				} else {
					OkHttpResponseItem resp = (OkHttpResponseItem) result;
					if (resp == null) {
						this.onFailure(new Exception("err"));
					} else {

						FileData item = new FileData();
						item.name = urlTemp;
						item.bytes = resp.body.getBytes();
						item.path = "";
						RhapsodyCache.getInstance().put(item);

						parseArtistDetail(resp.body, callbackTemp);
					}
				}
			}

			@Override
			public void onFailure(Exception error) {
				if (callbackTemp != null)
					callbackTemp.onFailure(error);

			}

		});

	}

	/**
	 * A JSON error becomes a Throwable carrying the parser's localized message. On success the
	 * single RhapsodyArtist from RhapsodyParser.parseArtist is delivered.
	 */
	private static void parseArtistDetail(String body, ItemCallback callback) {
		RhapsodyArtist detail = null;
		try {
			JSONObject json = new JSONObject(body);
			detail = RhapsodyParser.parseArtist(json);

		} catch (JSONException e) {
			e.printStackTrace();
			if (callback != null) {
				callback.onFailure(new Throwable(e.getLocalizedMessage()));
				return;
			}
		}
		if (callback != null)
			callback.onSuccess(detail);
	}

	/**
	 * The unpaged artist tracks arrive as a JSON object, not an array, and become one
	 * RhapsodyArtistTracks. getArtistTracksPaged is the paged variant; it reads an array and
	 * returns a list of RhapsodyTrack.
	 */
	public static void getArtistTracks(String artistId, ItemCallback callback) {
		String url = String.format(RhapsodyUrls.artistTracksUrl(), artistId, RhapsodyUrls.API_KEY);
		FileData fd = RhapsodyCache.getInstance().get(url, "");
		if (fd != null && fd.name != null && fd.name.length() > 0) {
			if (callback != null) {
				parseArtistTracks(new String(fd.bytes), callback);
			}
		}

		final ItemCallback callbackTemp = callback;
		final String urlTemp = url;
		HttpClient2.getAsync(DefaultHeaders.create(), url, new EmptyCallback() {
			@Override
			public void onSuccess(Object result) {
				if (result == null) {
					this.onFailure(new Exception("err"));
				} else {
					OkHttpResponseItem resp = (OkHttpResponseItem) result;
					if (resp == null) {
						this.onFailure(new Exception("err"));
					} else {

						FileData item = new FileData();
						item.name = urlTemp;
						item.bytes = resp.body.getBytes();
						item.path = "";
						RhapsodyCache.getInstance().put(item);

						parseArtistTracks(resp.body, callbackTemp);
					}
				}
			}

			@Override
			public void onFailure(Exception error) {
				if (callbackTemp != null)
					callbackTemp.onFailure(error);

			}

		});

	}

	/**
	 * Uses the same object-parsing pattern as parseArtistDetail, but calls
	 * RhapsodyParser.parseArtistTracks. A body that is a JSON array would fail here with a
	 * JSONException.
	 */
	private static void parseArtistTracks(String body, ItemCallback callback) {
		RhapsodyArtistTracks tracks = null;
		try {
			JSONObject json = new JSONObject(body);
			tracks = RhapsodyParser.parseArtistTracks(json);

		} catch (JSONException e) {
			e.printStackTrace();
			if (callback != null) {
				callback.onFailure(new Throwable(e.getLocalizedMessage()));
				return;
			}
		}
		if (callback != null)
			callback.onSuccess(tracks);
	}

	/**
	 * Fetches one page of a genre's top tracks. Because the URL includes the genre id, limit and
	 * offset, every combination is cached separately.
	 */
	public static void getGenreTopTracks(String genreId, int limit, int offset, DataCallback callback) {
		// The format order is genreId, fixed string, limit, offset. The body is parsed as a track
		// list.
		String url = String.format(RhapsodyUrls.genreTopTracksUrl(), genreId, RhapsodyUrls.API_KEY, limit, offset);

		FileData fd = RhapsodyCache.getInstance().get(url, "");
		if (fd != null && fd.name != null && fd.name.length() > 0) {
			if (callback != null) {
				parseTrackList(new String(fd.bytes), callback);
			}
		}

		final DataCallback callbackTemp = callback;
		final String urlTemp = url;
		HttpClient2.getAsync(DefaultHeaders.create(), url, new EmptyCallback() {
			@Override
			public void onSuccess(Object result) {
				if (result == null) {
					this.onFailure(new Exception("err"));
				} else {
					OkHttpResponseItem resp = (OkHttpResponseItem) result;
					if (resp == null) {
						this.onFailure(new Exception("err"));
					} else {

						FileData item = new FileData();
						item.name = urlTemp;
						item.bytes = resp.body.getBytes();
						item.path = "";
						RhapsodyCache.getInstance().put(item);

						parseTrackList(resp.body, callbackTemp);
					}
				}
			}

			@Override
			public void onFailure(Exception error) {
				if (callbackTemp != null)
					callbackTemp.onFailure(error);

			}

		});

	}

	/**
	 * Fetches up to limit albums for one artist; there is no offset. The format order is artistId,
	 * RhapsodyUrls.API_KEY, limit, and the body goes through parseAlbumResponse.
	 */
	public static void getArtistAlbumList(String artistId, int limit, DataCallback callback) {
		String url = String.format(RhapsodyUrls.artistAlbumListUrl(), artistId, RhapsodyUrls.API_KEY, limit);

		FileData fd = RhapsodyCache.getInstance().get(url, "");
		if (fd != null && fd.name != null && fd.name.length() > 0) {
			if (callback != null) {
				parseAlbumResponse(new String(fd.bytes), callback);
			}
		}

		final DataCallback callbackTemp = callback;
		final String urlTemp = url;
		HttpClient2.getAsync(DefaultHeaders.create(), url, new EmptyCallback() {
			@Override
			public void onSuccess(Object result) {
				if (result == null) {
					this.onFailure(new Exception("err"));
				} else {
					OkHttpResponseItem resp = (OkHttpResponseItem) result;
					if (resp == null) {
						this.onFailure(new Exception("err"));
					} else {

						FileData item = new FileData();
						item.name = urlTemp;
						item.bytes = resp.body.getBytes();
						item.path = "";
						RhapsodyCache.getInstance().put(item);

						parseAlbumResponse(resp.body, callbackTemp);
					}
				}
			}

			@Override
			public void onFailure(Exception error) {
				if (callbackTemp != null)
					callbackTemp.onFailure(error);

			}

		});

	}

	// similar artists
	public static void getSimilarArtists(String artistId, ItemCallback callback) {
		// Loads similar artists for one artist id. The reply is a JSON object that
		// RhapsodyParser.parseSimilarArtists turns into a single SimilarArtistsInfo.
		String url = String.format(RhapsodyUrls.similarArtistsUrl(), artistId, RhapsodyUrls.API_KEY);

		FileData fd = RhapsodyCache.getInstance().get(url, "");
		if (fd != null && fd.name != null && fd.name.length() > 0) {
			if (callback != null) {
				parseSimilarArtists(new String(fd.bytes), callback);
			}
		}

		final ItemCallback callbackTemp = callback;
		final String urlTemp = url;
		HttpClient2.getAsync(DefaultHeaders.create(), url, new EmptyCallback() {
			@Override
			public void onSuccess(Object result) {
				if (result == null) {
					this.onFailure(new Exception("err"));
				} else {
					OkHttpResponseItem resp = (OkHttpResponseItem) result;
					if (resp == null) {
						this.onFailure(new Exception("err"));
					} else {

						FileData item = new FileData();
						item.name = urlTemp;
						item.bytes = resp.body.getBytes();
						item.path = "";
						RhapsodyCache.getInstance().put(item);

						parseSimilarArtists(resp.body, callbackTemp);
					}
				}
			}

			@Override
			public void onFailure(Exception error) {
				// The failure is logged before the callback; this is the only diagnostic for this
				// call.
				DebugLog.logVerbose("RHAPSODY", "getSimilarArtists onFailure: " + error.getLocalizedMessage());
				if (callbackTemp != null)
					callbackTemp.onFailure(error);

			}

		});

	}

	/**
	 * The result is a single object, so the ItemCallback gets one SimilarArtistsInfo rather than a
	 * list.
	 */
	private static void parseSimilarArtists(String body, ItemCallback callback) {
		SimilarArtistsInfo artist = null;
		try {
			JSONObject json = new JSONObject(body);
			artist = RhapsodyParser.parseSimilarArtists(json);

		} catch (JSONException e) {
			e.printStackTrace();
			if (callback != null) {
				callback.onFailure(new Throwable(e.getLocalizedMessage()));
				return;
			}
		}
		if (callback != null)
			callback.onSuccess(artist);
	}

	/**
	 * Fetches up to limit playlists for one artist; there is no offset. The reply is a JSON array
	 * parsed with parsePlaylistList.
	 */
	public static void getArtistPlaylists(String artistId, int limit, DataCallback callback) {
		String url = String.format(RhapsodyUrls.artistPlaylistsUrl(), artistId, RhapsodyUrls.API_KEY, limit);

		FileData fd = RhapsodyCache.getInstance().get(url, "");
		if (fd != null && fd.name != null && fd.name.length() > 0) {
			if (callback != null) {
				parsePlaylistList(new String(fd.bytes), callback);
			}
		}

		final DataCallback callbackTemp = callback;
		final String urlTemp = url;
		HttpClient2.getAsync(DefaultHeaders.create(), url, new EmptyCallback() {
			@Override
			public void onSuccess(Object result) {
				if (result == null) {
					this.onFailure(new Exception("err"));
				} else {
					OkHttpResponseItem resp = (OkHttpResponseItem) result;
					if (resp == null) {
						this.onFailure(new Exception("err"));
					} else {

						FileData item = new FileData();
						item.name = urlTemp;
						item.bytes = resp.body.getBytes();
						item.path = "";
						RhapsodyCache.getInstance().put(item);

						parsePlaylistList(resp.body, callbackTemp);
					}
				}
			}

			@Override
			public void onFailure(Exception error) {
				if (callbackTemp != null)
					callbackTemp.onFailure(error);

			}

		});

	}

	/**
	 * This parses one JSON object through RhapsodyParser.parsePlaylist. Only the createPlaylistAndAddToLibrary
	 * response goes through it.
	 */
	private static void parsePlaylist(String body, ItemCallback callback) {
		RhapsodyPlaylist playlist = null;
		try {
			JSONObject json = new JSONObject(body);
			playlist = RhapsodyParser.parsePlaylist(json);

		} catch (JSONException e) {
			e.printStackTrace();
			if (callback != null) {
				callback.onFailure(new Throwable(e.getLocalizedMessage()));
				return;
			}
		}
		if (callback != null)
			callback.onSuccess(playlist);
	}

	/**
	 * This parses a JSON array through RhapsodyParser.parsePlaylistList. It serves artist playlists
	 * and library playlists.
	 */
	private static void parsePlaylistList(String body, DataCallback callback) {
		List<RhapsodyPlaylist> playlist = null;
		try {
			JSONArray json = new JSONArray(body);
			playlist = RhapsodyParser.parsePlaylistList(json);

		} catch (JSONException e) {
			e.printStackTrace();
			if (callback != null) {
				callback.onFailure(new Throwable(e.getLocalizedMessage()));
				return;
			}
		}
		if (callback != null)
			callback.onSuccess(playlist);
	}

	/**
	 * This is the search form of parsePlaylistList. It follows the same type-and-keyword reply
	 * convention as the other WithCallback helpers.
	 */
	private static void parsePlaylistListWithCallback(String keyword, String body, String type, SearchResultCallback callback) {
		List<RhapsodyPlaylist> playlist = null;
		try {
			JSONArray json = new JSONArray(body);
			playlist = RhapsodyParser.parsePlaylistList(json);

		} catch (JSONException e) {
			e.printStackTrace();
			if (callback != null) {
				callback.onFailure(new Throwable(e.getLocalizedMessage()), type);
				return;
			}
		}
		if (callback != null)
			callback.onSuccess(playlist, type, keyword);
	}

	/**
	 * With useCache false, only the replay is skipped. The fresh reply is still written to the
	 * cache, so a later call with useCache true will see it.
	 */
	public static void getPlaylistTracks(String playlistId, DataCallback callback, boolean useCache) {
		String url = String.format(RhapsodyUrls.playlistTracksUrl(), playlistId, RhapsodyUrls.API_KEY);
		if (useCache) {
			FileData fd = RhapsodyCache.getInstance().get(url, "");
			if (fd != null && fd.name != null && fd.name.length() > 0) {
				if (callback != null) {
					parseTrackList(new String(fd.bytes), callback);
				}
			}
		}

		final DataCallback callbackTemp = callback;
		final String urlTemp = url;
		HttpClient2.getAsync(DefaultHeaders.create(), url, new EmptyCallback() {
			@Override
			public void onSuccess(Object result) {
				if (result == null) {
					this.onFailure(new Exception("err"));
				} else {
					OkHttpResponseItem resp = (OkHttpResponseItem) result;
					if (resp == null) {
						this.onFailure(new Exception("err"));
					} else {

						FileData item = new FileData();
						item.name = urlTemp;
						item.bytes = resp.body.getBytes();
						item.path = "";
						RhapsodyCache.getInstance().put(item);

						parseTrackList(resp.body, callbackTemp);
					}
				}
			}

			@Override
			public void onFailure(Exception error) {
				if (callbackTemp != null)
					callbackTemp.onFailure(error);

			}

		});

	}

	/**
	 * Fetches up to limit new albums of one genre. With no offset, the genre id and limit alone
	 * decide the cache entry.
	 */
	public static void getGenreNewAlbums(String genreId, int limit, DataCallback callback) {
		// The format order is genreId, fixed string, limit. The body is parsed as an album array.
		String url = String.format(RhapsodyUrls.genreNewAlbumsUrl(), genreId, RhapsodyUrls.API_KEY, limit);

		FileData fd = RhapsodyCache.getInstance().get(url, "");
		if (fd != null && fd.name != null && fd.name.length() > 0) {
			if (callback != null) {
				parseAlbumResponse(new String(fd.bytes), callback);
			}
		}

		final DataCallback callbackTemp = callback;
		final String urlTemp = url;
		HttpClient2.getAsync(DefaultHeaders.create(), url, new EmptyCallback() {
			@Override
			public void onSuccess(Object result) {
				if (result == null) {
					this.onFailure(new Exception("err"));
				} else {
					OkHttpResponseItem resp = (OkHttpResponseItem) result;
					if (resp == null) {
						this.onFailure(new Exception("err"));
					} else {

						FileData item = new FileData();
						item.name = urlTemp;
						item.bytes = resp.body.getBytes();
						item.path = "";
						RhapsodyCache.getInstance().put(item);

						parseAlbumResponse(resp.body, callbackTemp);
					}
				}
			}

			@Override
			public void onFailure(Exception error) {
				if (callbackTemp != null)
					callbackTemp.onFailure(error);

			}

		});

	}

	/**
	 * Fetches a page of an artist's tracks as a JSON array. For example, limit 25 with offset 50
	 * yields the third page of 25, stored under its own URL.
	 */
	public static void getArtistTracksPaged(String id, int limit, int offset, DataCallback callback) {
		// The format order is id, fixed string, limit, offset.
		String url = String.format(RhapsodyUrls.artistTracksPagedUrl(), id, RhapsodyUrls.API_KEY, limit, offset);

		FileData fd = RhapsodyCache.getInstance().get(url, "");
		if (fd != null && fd.name != null && fd.name.length() > 0) {
			if (callback != null) {
				parseTrackList(new String(fd.bytes), callback);
			}
		}

		final DataCallback callbackTemp = callback;
		final String urlTemp = url;
		HttpClient2.getAsync(DefaultHeaders.create(), url, new EmptyCallback() {
			@Override
			public void onSuccess(Object result) {
				if (result == null) {
					this.onFailure(new Exception("err"));
				} else {
					OkHttpResponseItem resp = (OkHttpResponseItem) result;
					if (resp == null) {
						this.onFailure(new Exception("err"));
					} else {

						FileData item = new FileData();
						item.name = urlTemp;
						item.bytes = resp.body.getBytes();
						item.path = "";
						RhapsodyCache.getInstance().put(item);

						parseTrackList(resp.body, callbackTemp);
					}
				}
			}

			@Override
			public void onFailure(Exception error) {
				if (callbackTemp != null)
					callbackTemp.onFailure(error);

			}

		});

	}

	/**
	 * Fetches up to limit top albums for one genre. The format order is id, RhapsodyUrls.API_KEY,
	 * limit, and there is no offset.
	 */
	public static void getGenreTopAlbums(String id, int limit, DataCallback callback) {
		String url = String.format(RhapsodyUrls.genreTopAlbumsUrl(), id, RhapsodyUrls.API_KEY, limit);

		FileData fd = RhapsodyCache.getInstance().get(url, "");
		if (fd != null && fd.name != null && fd.name.length() > 0) {
			if (callback != null) {
				parseAlbumResponse(new String(fd.bytes), callback);
			}
		}

		final DataCallback callbackTemp = callback;
		final String urlTemp = url;
		HttpClient2.getAsync(DefaultHeaders.create(), url, new EmptyCallback() {
			@Override
			public void onSuccess(Object result) {
				if (result == null) {
					this.onFailure(new Exception("err"));
				} else {
					OkHttpResponseItem resp = (OkHttpResponseItem) result;
					if (resp == null) {
						this.onFailure(new Exception("err"));
					} else {

						FileData item = new FileData();
						item.name = urlTemp;
						item.bytes = resp.body.getBytes();
						item.path = "";
						RhapsodyCache.getInstance().put(item);

						parseAlbumResponse(resp.body, callbackTemp);
					}
				}
			}

			@Override
			public void onFailure(Exception error) {
				if (callbackTemp != null)
					callbackTemp.onFailure(error);

			}

		});

	}

	/**
	 * Fetches a genre's top artists. The result type matches getTopArtists, so one DataCallback
	 * can handle both.
	 */
	public static void getGenreTopArtists(String id, int limit, DataCallback callback) {
		// This takes only a limit, with no offset. The body goes through parseArtistList.
		String url = String.format(RhapsodyUrls.genreTopArtistsUrl(), id, RhapsodyUrls.API_KEY, limit);

		FileData fd = RhapsodyCache.getInstance().get(url, "");
		if (fd != null && fd.name != null && fd.name.length() > 0) {
			if (callback != null) {
				parseArtistList(new String(fd.bytes), callback);
			}
		}

		final DataCallback callbackTemp = callback;
		final String urlTemp = url;
		HttpClient2.getAsync(DefaultHeaders.create(), url, new EmptyCallback() {
			@Override
			public void onSuccess(Object result) {
				if (result == null) {
					this.onFailure(new Exception("err"));
				} else {
					OkHttpResponseItem resp = (OkHttpResponseItem) result;
					if (resp == null) {
						this.onFailure(new Exception("err"));
					} else {

						FileData item = new FileData();
						item.name = urlTemp;
						item.bytes = resp.body.getBytes();
						item.path = "";
						RhapsodyCache.getInstance().put(item);

						parseArtistList(resp.body, callbackTemp);
					}
				}
			}

			@Override
			public void onFailure(Exception error) {
				if (callbackTemp != null)
					callbackTemp.onFailure(error);

			}

		});

	}

	/**
	 * Fetches the stations of one genre. Only the id and RhapsodyUrls.API_KEY form the URL, so
	 * each genre has one cache entry, which is replaced on every reply.
	 */
	public static void getGenreStations(String id, DataCallback callback) {
		String url = String.format(RhapsodyUrls.genreStationsUrl(), id, RhapsodyUrls.API_KEY);

		FileData fd = RhapsodyCache.getInstance().get(url, "");
		if (fd != null && fd.name != null && fd.name.length() > 0) {
			if (callback != null) {
				parseStationList(new String(fd.bytes), callback);
			}
		}

		final DataCallback callbackTemp = callback;
		final String urlTemp = url;
		HttpClient2.getAsync(DefaultHeaders.create(), url, new EmptyCallback() {
			@Override
			public void onSuccess(Object result) {
				if (result == null) {
					this.onFailure(new Exception("err"));
				} else {
					OkHttpResponseItem resp = (OkHttpResponseItem) result;
					if (resp == null) {
						this.onFailure(new Exception("err"));
					} else {

						FileData item = new FileData();
						item.name = urlTemp;
						item.bytes = resp.body.getBytes();
						item.path = "";
						RhapsodyCache.getInstance().put(item);

						parseStationList(resp.body, callbackTemp);
					}
				}
			}

			@Override
			public void onFailure(Exception error) {
				if (callbackTemp != null)
					callbackTemp.onFailure(error);

			}

		});

	}

	/**
	 * This parses a JSON array through RhapsodyParser.parseStationList. It serves genre stations and
	 * library stations.
	 */
	private static void parseStationList(String body, DataCallback callback) {
		List<RhapsodyStation> videos = null;
		try {
			JSONArray json = new JSONArray(body);
			videos = RhapsodyParser.parseStationList(json);

		} catch (JSONException e) {
			e.printStackTrace();
			if (callback != null) {
				callback.onFailure(new Throwable(e.getLocalizedMessage()));
				return;
			}
		}
		if (callback != null)
			callback.onSuccess(videos);
	}

	// Post detail
	public static void getPostDetail(String id, IdItemCallback callback, boolean useCache) {
		// Loads one post by id. useCache controls only the replay; the reply is always cached. The
		// id goes back with every result so replies can be told apart.
		String url = String.format(RhapsodyUrls.postDetailUrl(), id, RhapsodyUrls.API_KEY);
		if (useCache) {
			FileData fd = RhapsodyCache.getInstance().get(url, "");
			if (fd != null && fd.name != null && fd.name.length() > 0) {
				if (callback != null) {
					parsePostDetail(id, new String(fd.bytes), callback);
				}
			}
		}

		final IdItemCallback callbackTemp = callback;
		final String urlTemp = url;
		HttpClient2.getAsync(DefaultHeaders.create(), url, new EmptyCallback() {
			@Override
			public void onSuccess(Object result) {
				if (result == null) {
					this.onFailure(new Exception("err"));
				} else {
					OkHttpResponseItem resp = (OkHttpResponseItem) result;
					if (resp == null) {
						this.onFailure(new Exception("err"));
					} else {
						// The raw body is logged before it is cached and parsed.
						DebugLog.logVerbose("RHAPSODY", "getPostDetail onSuccess: " + resp.body);

						FileData item = new FileData();
						item.name = urlTemp;
						item.bytes = resp.body.getBytes();
						item.path = "";
						RhapsodyCache.getInstance().put(item);

						parsePostDetail(id, resp.body, callbackTemp);
					}
				}
			}

			@Override
			public void onFailure(Exception error) {
				if (callbackTemp != null)
					callbackTemp.onFailure(error, id);
				DebugLog.logVerbose("RHAPSODY", "getPostDetail onFailure: " + error.getMessage());

			}

		});

	}

	/**
	 * Parses a single JSON object with RhapsodyParser.parsePost. A JSON failure is reported with
	 * the post id.
	 */
	private static void parsePostDetail(final String id, String body, IdItemCallback callback) {
		PostInfo post = null;
		try {
			JSONObject json = new JSONObject(body);
			post = RhapsodyParser.parsePost(json);

		} catch (JSONException e) {
			e.printStackTrace();
			if (callback != null) {
				callback.onFailure(new Throwable(e.getLocalizedMessage()), id);
				return;
			}
		}

		if (callback != null) {
			callback.onSuccess(post, id);
		}
	}

	// searching
	public static void search(int limit, final String keyword, final String type, SearchResultCallback callback) {
		// The format order is RhapsodyUrls.API_KEY, limit, keyword, type. The keyword and type are
		// part of the cache name, so each search string and type has its own entry.
		String url = String.format(RhapsodyUrls.searchUrl(), RhapsodyUrls.API_KEY, limit, keyword, type);
		DebugLog.logVerbose("RHAPSODY", "searchUrl:" + url);

		FileData fd = RhapsodyCache.getInstance().get(url, "");
		if (fd != null && fd.name != null && fd.name.length() > 0) {
			if (callback != null) {
				// type is compared with equals on its left side, so it must not be null. Only
				// "artist", "track", "album" and "playlist" are handled. Any other value makes a
				// cache hit do nothing, and the network reply is then cached but reaches no
				// callback.
				if (type.equals("artist")) {
					parseArtistListWithCallback(keyword, new String(fd.bytes), type, callback);

				} else if (type.equals("track")) {
					parseTrackListWithCallback(keyword, new String(fd.bytes), type, callback);

				} else if (type.equals("album")) {
					parseAlbumResponseWithCallback(keyword, new String(fd.bytes), type, callback);

				} else if (type.equals("playlist")) {
					parsePlaylistListWithCallback(keyword, new String(fd.bytes), type, callback);
				}
			}
		}
		final SearchResultCallback callbackTemp = callback;
		final String urlTemp = url;
		HttpClient2.getAsync(DefaultHeaders.create(), url, new EmptyCallback() {
			@Override
			public void onSuccess(Object result) {
				if (result == null) {
					this.onFailure(new Exception("err"));
				} else {
					OkHttpResponseItem resp = (OkHttpResponseItem) result;
					if (resp == null) {
						this.onFailure(new Exception("err"));
					} else {

						FileData item = new FileData();
						item.name = urlTemp;
						item.bytes = resp.body.getBytes();
						item.path = "";
						RhapsodyCache.getInstance().put(item);

						// The type and the whole body are logged before parsing.
						DebugLog.logVerbose("RHAPSODY", "search onSuccess: " + type + "  " + resp.body);
						if (type.equals("artist")) {
							parseArtistListWithCallback(keyword, resp.body, type, callbackTemp);

						} else if (type.equals("track")) {
							parseTrackListWithCallback(keyword, resp.body, type, callbackTemp);

						} else if (type.equals("album")) {
							parseAlbumResponseWithCallback(keyword, resp.body, type, callbackTemp);

						} else if (type.equals("playlist")) {
							parsePlaylistListWithCallback(keyword, resp.body, type, callbackTemp);
						}
					}
				}
			}

			@Override
			public void onFailure(Exception error) {
				// A network failure carries only the type, not the keyword, so callers can only
				// tell failed searches apart by type.
				if (callbackTemp != null)
					callbackTemp.onFailure(error, type);
				DebugLog.logVerbose("RHAPSODY", "onFailure: " + type + "  " + error.getLocalizedMessage());

			}

		});

	}

	// Member's favorite tracks
	public static void getMemberFavoriteTracks(String member, int limit, int offset, DataCallback callback, boolean useCache) {
		// The account lookup comes first. user.username becomes the cache path and
		// user.access_token goes into the request URL, so both the cache key and the request
		// depend on this lookup.
		RhapsodyGetUserInfoItem user = AccountManager.getInstance().getUserInfo(member, serviceName);
		// There is no fixed string here: the template takes only limit and offset, and the member
		// is identified by the token added at request time.
		String url = String.format(RhapsodyUrls.memberFavoriteTracksUrl(), limit, offset);
		DebugLog.logVerbose("RHAPSODY", "getMemberFavoriteTracks url:" + url);
		if (useCache) {
			// The path here is user.username, matching item.path in the put below. Two members who
			// ask for the same limit and offset therefore keep separate entries even though the
			// URL is identical.
			FileData fd = RhapsodyCache.getInstance().get(url, user.username);
			if (fd != null && fd.name != null && fd.name.length() > 0) {
				if (callback != null) {
					parseTrackList(new String(fd.bytes), callback);
				}
			}
		}

		final DataCallback callbackTemp = callback;
		final String urlTemp = url;
		// The token is appended only to the request URL, after urlTemp is captured. The cache name
		// never contains the token, and entries are separated per member by path instead. '&' is
		// used in the calls whose URL takes limit and offset; '?' is used in those formatted with
		// no arguments.
		HttpClient2.getAsync(DefaultHeaders.create(), url + "&access_token=" + user.access_token, new EmptyCallback() {
			@Override
			public void onSuccess(Object result) {
				if (result == null) {
					this.onFailure(new Exception("err"));
				} else {
					OkHttpResponseItem resp = (OkHttpResponseItem) result;
					if (resp == null) {
						this.onFailure(new Exception("err"));
					} else {
						DebugLog.logVerbose("RHAPSODY", "getMemberFavoriteTracks onSuccess: " + resp.body);

						FileData item = new FileData();
						item.name = urlTemp;
						item.bytes = resp.body.getBytes();
						// The entry is stored under the member's username, so a later lookup with
						// a different member does not see this body.
						item.path = user.username;
						RhapsodyCache.getInstance().put(item);

						parseTrackList(resp.body, callbackTemp);
					}
				}
			}

			@Override
			public void onFailure(Exception error) {
				if (callbackTemp != null)
					callbackTemp.onFailure(error);

			}

		});

	}

	/**
	 * Reads only from the cache and sends no request. It returns null both when nothing is cached
	 * for this member, limit and offset and when the cached body is not a JSON array. It sees only
	 * data that an earlier getMemberFavoriteTracks call stored with the same limit and offset.
	 */
	public static List<RhapsodyTrack> getMemberFavoriteTracksNow(String member, int limit, int offset) {

		RhapsodyGetUserInfoItem user = AccountManager.getInstance().getUserInfo(member, serviceName);
		String url = String.format(RhapsodyUrls.memberFavoriteTracksUrl(), limit, offset);
		FileData fd = RhapsodyCache.getInstance().get(url, user.username);
		if (fd != null && fd.name != null && fd.name.length() > 0) {
			String body = new String(fd.bytes);
			List<RhapsodyTrack> trackList = null;
			try {
				JSONArray jsonArr = new JSONArray(body);
				trackList = RhapsodyParser.parseTrackList(jsonArr);
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
			return trackList;

		}
		return null;
	}

	/**
	 * Has no paging and no useCache flag, so any cached body for this member is always replayed
	 * first. The template takes no arguments, which is why the token is joined with "?".
	 */
	public static void getMemberTracks(String member, DataCallback callback) {
		RhapsodyGetUserInfoItem user = AccountManager.getInstance().getUserInfo(member, serviceName);
		String url = String.format(RhapsodyUrls.memberTracksUrl());
		FileData fd = RhapsodyCache.getInstance().get(url, user.username);
		if (fd != null && fd.name != null && fd.name.length() > 0) {
			if (callback != null) {
				parseTrackList(new String(fd.bytes), callback);
			}
		}

		final DataCallback callbackTemp = callback;
		final String urlTemp = url;
		HttpClient2.getAsync(DefaultHeaders.create(), url + "?access_token=" + user.access_token, new EmptyCallback() {
			@Override
			public void onSuccess(Object result) {
				if (result == null) {
					this.onFailure(new Exception("err"));
				} else {
					OkHttpResponseItem resp = (OkHttpResponseItem) result;
					if (resp == null) {
						this.onFailure(new Exception("err"));
					} else {

						FileData item = new FileData();
						item.name = urlTemp;
						item.bytes = resp.body.getBytes();
						// The member's username keeps this list apart from other members' lists
						// under the same URL.
						item.path = user.username;
						RhapsodyCache.getInstance().put(item);

						parseTrackList(resp.body, callbackTemp);
					}
				}
			}

			@Override
			public void onFailure(Exception error) {
				if (callbackTemp != null)
					callbackTemp.onFailure(error);

			}

		});

	}

	/**
	 * Fetches a page of the member's library tracks. The token is joined with "&" because the
	 * template already contains the limit and offset query.
	 */
	public static void getAllTracksInLibrary(String member, int limit, int offset, DataCallback callback, boolean useCache) {
		RhapsodyGetUserInfoItem user = AccountManager.getInstance().getUserInfo(member, serviceName);
		// The format order is limit, offset; the result is a JSON array of tracks.
		String url = String.format(RhapsodyUrls.libraryTracksUrl(), limit, offset);
		if (useCache) {
			FileData fd = RhapsodyCache.getInstance().get(url, user.username);
			if (fd != null && fd.name != null && fd.name.length() > 0) {
				if (callback != null) {
					parseTrackList(new String(fd.bytes), callback);
				}
			}
		}

		final DataCallback callbackTemp = callback;
		final String urlTemp = url;
		HttpClient2.getAsync(DefaultHeaders.create(), url + "&access_token=" + user.access_token, new EmptyCallback() {
			@Override
			public void onSuccess(Object result) {
				if (result == null) {
					this.onFailure(new Exception("err"));
				} else {
					OkHttpResponseItem resp = (OkHttpResponseItem) result;
					if (resp == null) {
						this.onFailure(new Exception("err"));
					} else {
						DebugLog.logVerbose("RHAPSODY", "getAllTracksInLibrary onSuccess: " + resp.body);

						FileData item = new FileData();
						item.name = urlTemp;
						item.bytes = resp.body.getBytes();
						item.path = user.username;
						RhapsodyCache.getInstance().put(item);

						parseTrackList(resp.body, callbackTemp);
					}
				}
			}

			@Override
			public void onFailure(Exception error) {
				if (callbackTemp != null)
					callbackTemp.onFailure(error);

			}

		});

	}

	/**
	 * This is the cache-only twin of getAllTracksInLibrary. It returns the tracks stored for this
	 * member, limit and offset, or null if there is no entry or the body does not parse.
	 */
	public static List<RhapsodyTrack> getAllTracksInLibraryNow(String member, int limit, int offset) {
		RhapsodyGetUserInfoItem user = AccountManager.getInstance().getUserInfo(member, serviceName);
		String url = String.format(RhapsodyUrls.libraryTracksUrl(), limit, offset);
		FileData fd = RhapsodyCache.getInstance().get(url, user.username);
		if (fd != null && fd.name != null && fd.name.length() > 0) {
			String body = new String(fd.bytes);
			List<RhapsodyTrack> trackList = null;
			try {
				JSONArray jsonArr = new JSONArray(body);
				trackList = RhapsodyParser.parseTrackList(jsonArr);
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
			return trackList;

		}
		return null;
	}

	/**
	 * Lists the artists in the member's library without paging. Any cached list for this member is
	 * replayed before the request.
	 */
	public static void getAllArtistsInLibrary(String member, DataCallback callback) {

		RhapsodyGetUserInfoItem user = AccountManager.getInstance().getUserInfo(member, serviceName);
		String url = String.format(RhapsodyUrls.libraryArtistsUrl());
		FileData fd = RhapsodyCache.getInstance().get(url, user.username);
		if (fd != null && fd.name != null && fd.name.length() > 0) {
			if (callback != null) {
				parseArtistList(new String(fd.bytes), callback);
			}
		}

		final DataCallback callbackTemp = callback;
		final String urlTemp = url;
		HttpClient2.getAsync(DefaultHeaders.create(), url + "?access_token=" + user.access_token, new EmptyCallback() {
			@Override
			public void onSuccess(Object result) {
				if (result == null) {
					this.onFailure(new Exception("err"));
				} else {
					OkHttpResponseItem resp = (OkHttpResponseItem) result;
					if (resp == null) {
						this.onFailure(new Exception("err"));
					} else {
						DebugLog.logVerbose("RHAPSODY", "getAllArtistsInLibrary onSuccess: " + resp.body);

						FileData item = new FileData();
						item.name = urlTemp;
						item.bytes = resp.body.getBytes();
						item.path = user.username;
						RhapsodyCache.getInstance().put(item);

						parseArtistList(resp.body, callbackTemp);
					}
				}
			}

			@Override
			public void onFailure(Exception error) {
				if (callbackTemp != null)
					callbackTemp.onFailure(error);

			}

		});

	}

	/**
	 * Fetches a page of albums in the member's library for one artist. The cache entry depends on
	 * artistId, limit, offset and the member.
	 */
	public static void getAllArtistAlbumsInLibrary(String member, String artistId, int limit, int offset, DataCallback callback) {
		RhapsodyGetUserInfoItem user = AccountManager.getInstance().getUserInfo(member, serviceName);
		// The format order is artistId, limit, offset, with no fixed string; the token is appended
		// at request time.
		String url = String.format(RhapsodyUrls.libraryArtistAlbumsUrl(), artistId, limit, offset);
		FileData fd = RhapsodyCache.getInstance().get(url, user.username);
		if (fd != null && fd.name != null && fd.name.length() > 0) {
			if (callback != null) {
				parseAlbumResponse(new String(fd.bytes), callback);
			}
		}

		final DataCallback callbackTemp = callback;
		final String urlTemp = url;
		HttpClient2.getAsync(DefaultHeaders.create(), url + "&access_token=" + user.access_token, new EmptyCallback() {
			@Override
			public void onSuccess(Object result) {
				if (result == null) {
					this.onFailure(new Exception("err"));
				} else {
					OkHttpResponseItem resp = (OkHttpResponseItem) result;
					if (resp == null) {
						this.onFailure(new Exception("err"));
					} else {
						DebugLog.logVerbose("RHAPSODY", "getAllArtistAlbumsInLibrary onSuccess: " + resp.body);

						FileData item = new FileData();
						item.name = urlTemp;
						item.bytes = resp.body.getBytes();
						item.path = user.username;
						RhapsodyCache.getInstance().put(item);

						parseAlbumResponse(resp.body, callbackTemp);
					}
				}
			}

			@Override
			public void onFailure(Exception error) {
				if (callbackTemp != null)
					callbackTemp.onFailure(error);

			}

		});

	}

	/**
	 * Lists the albums in the member's library. useCache false skips the replay, and the fresh
	 * list is still stored under the member's username.
	 */
	public static void getAllAlbumsInLibrary(String member, DataCallback callback, boolean useCache) {

		RhapsodyGetUserInfoItem user = AccountManager.getInstance().getUserInfo(member, serviceName);
		String url = String.format(RhapsodyUrls.libraryAlbumsUrl());
		if (useCache) {
			FileData fd = RhapsodyCache.getInstance().get(url, user.username);
			if (fd != null && fd.name != null && fd.name.length() > 0) {
				if (callback != null) {
					parseAlbumResponse(new String(fd.bytes), callback);
				}
			}
		}

		final DataCallback callbackTemp = callback;
		final String urlTemp = url;
		HttpClient2.getAsync(DefaultHeaders.create(), url + "?access_token=" + user.access_token, new EmptyCallback() {
			@Override
			public void onSuccess(Object result) {
				if (result == null) {
					this.onFailure(new Exception("err"));
				} else {
					OkHttpResponseItem resp = (OkHttpResponseItem) result;
					if (resp == null) {
						this.onFailure(new Exception("err"));
					} else {
						DebugLog.logVerbose("RHAPSODY", "getAllAlbumsInLibrary onSuccess: " + resp.body);

						FileData item = new FileData();
						item.name = urlTemp;
						item.bytes = resp.body.getBytes();
						item.path = user.username;
						RhapsodyCache.getInstance().put(item);

						parseAlbumResponse(resp.body, callbackTemp);
					}
				}
			}

			@Override
			public void onFailure(Exception error) {
				DebugLog.logVerbose("RHAPSODY", "getAllAlbumsInLibrary onFailure: " + error.getLocalizedMessage());
				if (callbackTemp != null)
					callbackTemp.onFailure(error);

			}

		});

	}

	/**
	 * Returns the member's cached library albums without a request. The result is null if the
	 * cache is empty for this member or the body is not a JSON array.
	 */
	public static List<RhapsodyAlbum> getAllAlbumsInLibraryNow(String member) {

		RhapsodyGetUserInfoItem user = AccountManager.getInstance().getUserInfo(member, serviceName);
		String url = String.format(RhapsodyUrls.libraryAlbumsUrl());
		FileData fd = RhapsodyCache.getInstance().get(url, user.username);
		if (fd != null && fd.name != null && fd.name.length() > 0) {
			String body = new String(fd.bytes);
			List<RhapsodyAlbum> list = null;
			try {
				JSONArray jsonArr = new JSONArray(body);
				list = RhapsodyParser.parseAlbumList(jsonArr);
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
			return list;

		}
		return null;

	}

	/**
	 * Lists the stations in the member's library. Any cached body for this member is always
	 * replayed first.
	 */
	public static void getAllProgrammedStationsInLibrary(String member, DataCallback callback) {

		RhapsodyGetUserInfoItem user = AccountManager.getInstance().getUserInfo(member, serviceName);
		String url = String.format(RhapsodyUrls.libraryStationsUrl());
		FileData fd = RhapsodyCache.getInstance().get(url, user.username);
		if (fd != null && fd.name != null && fd.name.length() > 0) {
			if (callback != null) {
				parseStationList(new String(fd.bytes), callback);
			}
		}

		final DataCallback callbackTemp = callback;
		final String urlTemp = url;
		HttpClient2.getAsync(DefaultHeaders.create(), url + "?access_token=" + user.access_token, new EmptyCallback() {
			@Override
			public void onSuccess(Object result) {
				if (result == null) {
					this.onFailure(new Exception("err"));
				} else {
					OkHttpResponseItem resp = (OkHttpResponseItem) result;
					if (resp == null) {
						this.onFailure(new Exception("err"));
					} else {
						DebugLog.logVerbose("RHAPSODY", "getAllProgrammedStationsInLibrary onSuccess: " + resp.body);

						FileData item = new FileData();
						item.name = urlTemp;
						item.bytes = resp.body.getBytes();
						item.path = user.username;
						RhapsodyCache.getInstance().put(item);

						parseStationList(resp.body, callbackTemp);
					}
				}
			}

			@Override
			public void onFailure(Exception error) {
				if (callbackTemp != null)
					callbackTemp.onFailure(error);

			}

		});

	}

	/**
	 * This is the cache-only read of the member's library stations. It has the same null rules as
	 * the other Now methods.
	 */
	public static List<RhapsodyStation> getAllProgrammedStationsInLibraryNow(String member) {

		RhapsodyGetUserInfoItem user = AccountManager.getInstance().getUserInfo(member, serviceName);
		String url = String.format(RhapsodyUrls.libraryStationsUrl());
		FileData fd = RhapsodyCache.getInstance().get(url, user.username);
		if (fd != null && fd.name != null && fd.name.length() > 0) {
			String body = new String(fd.bytes);
			List<RhapsodyStation> list = null;
			try {
				JSONArray jsonArr = new JSONArray(body);
				list = RhapsodyParser.parseStationList(jsonArr);
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
			return list;

		}
		return null;

	}

	/**
	 * Lists the playlists in the member's library. The useCache flag, the member-scoped cache path
	 * and the "?" token join follow getAllAlbumsInLibrary.
	 */
	public static void getAllPlaylistsInLibrary(String member, DataCallback callback, boolean useCache) {

		RhapsodyGetUserInfoItem user = AccountManager.getInstance().getUserInfo(member, serviceName);
		String url = String.format(RhapsodyUrls.libraryPlaylistsUrl());
		if (useCache) {
			FileData fd = RhapsodyCache.getInstance().get(url, user.username);
			if (fd != null && fd.name != null && fd.name.length() > 0) {
				if (callback != null) {
					parsePlaylistList(new String(fd.bytes), callback);
				}
			}
		}

		final DataCallback callbackTemp = callback;
		final String urlTemp = url;
		HttpClient2.getAsync(DefaultHeaders.create(), url + "?access_token=" + user.access_token, new EmptyCallback() {
			@Override
			public void onSuccess(Object result) {
				if (result == null) {
					this.onFailure(new Exception("err"));
				} else {
					OkHttpResponseItem resp = (OkHttpResponseItem) result;
					if (resp == null) {
						this.onFailure(new Exception("err"));
					} else {
						DebugLog.logVerbose("RHAPSODY", "getAllPlaylistsInLibrary onSuccess: " + resp.body);

						FileData item = new FileData();
						item.name = urlTemp;
						item.bytes = resp.body.getBytes();
						item.path = user.username;
						RhapsodyCache.getInstance().put(item);

						parsePlaylistList(resp.body, callbackTemp);
					}
				}
			}

			@Override
			public void onFailure(Exception error) {
				DebugLog.logVerbose("RHAPSODY", "getAllPlaylistsInLibrary onFailure: " + error.getLocalizedMessage());
				if (callbackTemp != null)
					callbackTemp.onFailure(error);

			}

		});

	}

	/**
	 * Creates a playlist from a name. The name goes as form field "name", the token as a Bearer
	 * Authorization header, and the reply is parsed as one playlist object. Nothing is read from
	 * or written to the cache.
	 */
	public static void createPlaylistAndAddToLibrary(String member, String name, final ItemCallback callback) {

		RhapsodyGetUserInfoItem user = AccountManager.getInstance().getUserInfo(member, serviceName);
		DebugLog.logVerbose("RHAPSODY", "name:" + name);

		String url = String.format(RhapsodyUrls.createPlaylistUrl());

		List<Header> headers = DefaultHeaders.create();
		// Write calls send the token in this header instead of the URL. It is added to the list
		// that DefaultHeaders.create() returned.
		headers.add(new Header("Authorization", "Bearer " + user.access_token));
		List<Header> parms = new ArrayList<Header>();
		Header header1 = new Header("name", name);
		parms.add(header1);
		// postParamsAsync takes the URL, the callback, the headers and the form fields, in that
		// order. This differs from getAsync, which takes the headers first.
		HttpClient2.postParamsAsync(url, new EmptyCallback() {
			@Override
			public void onSuccess(Object result) {
				if (result == null) {
					this.onFailure(new Exception("err"));
				} else {
					OkHttpResponseItem resp = (OkHttpResponseItem) result;
					if (resp == null) {
						this.onFailure(new Exception("err"));
					} else {
						DebugLog.logVerbose("RHAPSODY", "createPlaylistAndAddToLibrary onSuccess: " + resp.body);

						parsePlaylist(resp.body, callback);
					}
				}
			}

			@Override
			public void onFailure(Exception error) {
				DebugLog.logVerbose("RHAPSODY", "createPlaylistAndAddToLibrary onFailure: " + error.getMessage());
				if (callback != null)
					callback.onFailure(error);

			}

		}, headers, parms);

	}

	/**
	 * Sends a DELETE to the URL built from id, with the Bearer header. HttpClient2 reports
	 * straight to the caller's EmptyCallback. No cached library list is touched, so a later replay
	 * can still show the item until the fresh reply replaces it.
	 */
	public static void deleteFromLibrary(String member, String id, final EmptyCallback callback) {

		RhapsodyGetUserInfoItem user = AccountManager.getInstance().getUserInfo(member, serviceName);

		String url = String.format(RhapsodyUrls.deleteFromLibraryUrl(), id);

		List<Header> headers = DefaultHeaders.create();
		headers.add(new Header("Authorization", "Bearer " + user.access_token));

		HttpClient2.deleteAsync(headers, url, callback);

	}

	/**
	 * playlistId fills the URL template; the track goes as form field "id". The
	 * caller's callback receives the raw HttpClient2 result with no parsing here.
	 */
	public static void addTrackToPlaylist(String member, String id, String playlistId, final EmptyCallback callback) {

		RhapsodyGetUserInfoItem user = AccountManager.getInstance().getUserInfo(member, serviceName);

		// playlistId is the only format argument; the item id travels as a form field, not in the URL.
		String url = String.format(RhapsodyUrls.addTrackToPlaylistUrl(), playlistId);

		List<Header> parms = new ArrayList<Header>();
		Header header1 = new Header("id", id);
		parms.add(header1);

		List<Header> headers = DefaultHeaders.create();
		headers.add(new Header("Authorization", "Bearer " + user.access_token));

		// The form is posted and the caller's callback gets the result from HttpClient2 with no
		// check for a null result.
		HttpClient2.postParamsAsync(url, callback, headers, parms);

	}

	/**
	 * Sends one form field named "id" per track, in list order. For tracks a, b and c the body
	 * holds "id" three times: a, then b, then c. A null or empty list sends a PUT with no fields.
	 */
	public static void addTracksToPlaylist(String member, List<RhapsodyTrack> trackLlist, String playlistId, final EmptyCallback callback) {

		RhapsodyGetUserInfoItem user = AccountManager.getInstance().getUserInfo(member, serviceName);

		String url = String.format(RhapsodyUrls.addTracksToPlaylistUrl(), playlistId);

		List<Header> parms = new ArrayList<Header>();
		if (trackLlist != null && trackLlist.size() > 0) {
			for (int i = 0; i < trackLlist.size(); i++) {
				Header header = new Header("id", trackLlist.get(i).id);
				parms.add(header);
			}
		}

		List<Header> headers = DefaultHeaders.create();
		headers.add(new Header("Authorization", "Bearer " + user.access_token));

		// This is the only call here that uses PUT. It replaces playlist content with the listed
		// ids instead of posting a single one.
		HttpClient2.putParamsAsync(url, callback, headers, parms);

	}

	/**
	 * Deletes an album by id with the Bearer header. Like the other delete calls, it passes the
	 * caller's callback through and leaves cached lists as they are.
	 */
	public static void deleteAlbumFromLibrary(String member, String id, final EmptyCallback callback) {

		RhapsodyGetUserInfoItem user = AccountManager.getInstance().getUserInfo(member, serviceName);

		String url = String.format(RhapsodyUrls.deleteAlbumUrl(), id);

		List<Header> headers = DefaultHeaders.create();
		headers.add(new Header("Authorization", "Bearer " + user.access_token));

		HttpClient2.deleteAsync(headers, url, callback);

	}

	/**
	 * The URL takes no arguments; the artist id goes as form field "id" in a POST with the Bearer
	 * header.
	 */
	public static void addArtistToLibrary(String member, String id, final EmptyCallback callback) {

		RhapsodyGetUserInfoItem user = AccountManager.getInstance().getUserInfo(member, serviceName);

		String url = String.format(RhapsodyUrls.addArtistUrl());

		List<Header> parms = new ArrayList<Header>();
		Header header1 = new Header("id", id);
		parms.add(header1);

		List<Header> headers = DefaultHeaders.create();
		headers.add(new Header("Authorization", "Bearer " + user.access_token));

		HttpClient2.postParamsAsync(url, callback, headers, parms);

	}

	/**
	 * Checks one track against the member's favorites with a GET. The token is sent as a header,
	 * not a query parameter. The response is not cached, and the caller receives HttpClient2's raw
	 * result.
	 */
	public static void getFavoriteTrack(String member, String id, final EmptyCallback callback) {

		RhapsodyGetUserInfoItem user = AccountManager.getInstance().getUserInfo(member, serviceName);

		String url = String.format(RhapsodyUrls.favoriteTrackUrl(), id);

		List<Header> headers = DefaultHeaders.create();
		headers.add(new Header("Authorization", "Bearer " + user.access_token));

		HttpClient2.getAsync(headers, url, callback);

	}

	/**
	 * Posts the JSON body {"favorites":[{"id":id}]} with the Bearer header. Unlike the other write
	 * calls, it wraps the caller's callback so that a success delivers the body text.
	 */
	public static void addTrackToFavorites(String member, Context context, String id, final EmptyCallback callback) {

		RhapsodyGetUserInfoItem user = AccountManager.getInstance().getUserInfo(member, serviceName);

		String url = String.format(RhapsodyUrls.addTrackToFavoritesUrl());

		List<Header> headers = DefaultHeaders.create();
		headers.add(new Header("Authorization", "Bearer " + user.access_token));

		JSONObject json = new JSONObject();
		JSONArray favorites = new JSONArray();
		try {
			JSONObject track = new JSONObject();
			track.put("id", id);
			// put(0, track) places the single track at index 0 of the empty array.
			favorites.put(0, track);
			json.put("favorites", favorites);
			// the entity is not used; the JSON string is sent below
			new StringEntity(json.toString());
		} catch (JSONException e) {
			// On a JSONException the request is still sent below with whatever had been built, at
			// worst an empty object.
			DebugLog.logVerbose("RHAPSODY", "JSONException");
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			DebugLog.logVerbose("RHAPSODY", "UnsupportedEncodingException");
			e.printStackTrace();
		}
		// Only the favorites array is logged, not the full object that is sent.
		DebugLog.logVerbose("RHAPSODY", "Add_Track_To_Favorites json: " + favorites.toString());

		HttpClient2.postJsonAsync(url, new EmptyCallback() {
			@Override
			public void onSuccess(Object result) {
				// A null result becomes a failure with message "error", and the return stops the
				// checks below from running.
				if (result == null) {
					if (callback != null)
						callback.onFailure(new Exception("error"));
					return;
				}
				OkHttpResponseItem resp = (OkHttpResponseItem) result;
				// Success requires a non-empty body. The caller's onSuccess then receives the body
				// string rather than the response item. An empty body falls through to a failure.
				if (resp != null && !StringUtils.isEmpty(resp.body)) {
					DebugLog.logVerbose("RHAPSODY", "Add_Track_To_Favorites onSuccess2: " + resp.body);
					if (callback != null)
						callback.onSuccess(resp.body);
					return;
				}
				if (callback != null)
					callback.onFailure(new Exception("error"));
			}

			@Override
			public void onFailure(Exception error) {
				DebugLog.logVerbose("RHAPSODY", "Add_Track_To_Favorites onFailure1:        " + error.getMessage());
				if (callback != null)
					callback.onFailure(error);

			}

		}, headers, json.toString());

	}

	/**
	 * Removes one track from favorites with a DELETE to the URL built from id, with the Bearer
	 * header. The result goes straight to the caller.
	 */
	public static void deleteFavoriteTrack(String member, String id, final EmptyCallback callback) {

		RhapsodyGetUserInfoItem user = AccountManager.getInstance().getUserInfo(member, serviceName);

		String url = String.format(RhapsodyUrls.deleteFavoriteTrackUrl(), id);

		List<Header> headers = DefaultHeaders.create();
		headers.add(new Header("Authorization", "Bearer " + user.access_token));

		HttpClient2.deleteAsync(headers, url, callback);

	}

	/**
	 * Removes one station from the library. The request shape matches deleteFromLibrary, and no
	 * cached station list is cleared.
	 */
	public static void deleteStationFromLibrary(String member, String id, final EmptyCallback callback) {

		RhapsodyGetUserInfoItem user = AccountManager.getInstance().getUserInfo(member, serviceName);

		String url = String.format(RhapsodyUrls.deleteStationUrl(), id);

		List<Header> headers = DefaultHeaders.create();
		headers.add(new Header("Authorization", "Bearer " + user.access_token));

		HttpClient2.deleteAsync(headers, url, callback);

	}

	/**
	 * Removes one playlist from the library. The cached list from getAllPlaylistsInLibrary is left
	 * in place until a fresh reply replaces it.
	 */
	public static void deletePlaylistFromLibrary(String member, String id, final EmptyCallback callback) {

		RhapsodyGetUserInfoItem user = AccountManager.getInstance().getUserInfo(member, serviceName);

		String url = String.format(RhapsodyUrls.deletePlaylistUrl(), id);

		List<Header> headers = DefaultHeaders.create();
		headers.add(new Header("Authorization", "Bearer " + user.access_token));

		HttpClient2.deleteAsync(headers, url, callback);

	}

	/**
	 * Adds a playlist to the library by posting form field "id" with the Bearer header to an
	 * argument-free URL.
	 */
	public static void addPlaylistToLibrary(String member, String id, final EmptyCallback callback) {

		RhapsodyGetUserInfoItem user = AccountManager.getInstance().getUserInfo(member, serviceName);

		String url = String.format(RhapsodyUrls.addPlaylistUrl());

		List<Header> parms = new ArrayList<Header>();
		Header header1 = new Header("id", id);
		parms.add(header1);

		List<Header> headers = DefaultHeaders.create();
		headers.add(new Header("Authorization", "Bearer " + user.access_token));

		HttpClient2.postParamsAsync(url, callback, headers, parms);

	}

	/**
	 * Adds a station to the library. It builds the same form and headers as addPlaylistToLibrary
	 * and differs only in the URL template.
	 */
	public static void addStationToLibrary(String member, String id, final EmptyCallback callback) {

		RhapsodyGetUserInfoItem user = AccountManager.getInstance().getUserInfo(member, serviceName);

		String url = String.format(RhapsodyUrls.addStationUrl());

		List<Header> parms = new ArrayList<Header>();
		Header header1 = new Header("id", id);
		parms.add(header1);

		List<Header> headers = DefaultHeaders.create();
		headers.add(new Header("Authorization", "Bearer " + user.access_token));

		HttpClient2.postParamsAsync(url, callback, headers, parms);

	}

	/**
	 * Removes one video from the library with a DELETE and the Bearer header; the result goes
	 * straight to the caller.
	 */
	public static void deleteVideoFromLibrary(String member, String id, final EmptyCallback callback) {

		RhapsodyGetUserInfoItem user = AccountManager.getInstance().getUserInfo(member, serviceName);

		String url = String.format(RhapsodyUrls.deleteVideoUrl(), id);

		List<Header> headers = DefaultHeaders.create();
		headers.add(new Header("Authorization", "Bearer " + user.access_token));

		HttpClient2.deleteAsync(headers, url, callback);

	}

	/**
	 * Lists the tracks of one library album. The boolean comes before the callback here, unlike
	 * the other useCache calls. Both the read and the write use an empty cache path, so the entry
	 * is keyed by album id alone, not by member.
	 */
	public static void getAlbumsTracksInLibrary(String member, String id, boolean userCache, DataCallback callback) {
		RhapsodyGetUserInfoItem user = AccountManager.getInstance().getUserInfo(member, serviceName);
		String url = String.format(RhapsodyUrls.libraryAlbumTracksUrl(), id);
		List<Header> headers = DefaultHeaders.create();
		if (userCache) {
			FileData fd = RhapsodyCache.getInstance().get(url, "");
			if (fd != null && fd.name != null && fd.name.length() > 0) {
				if (callback != null) {
					parseTrackList(new String(fd.bytes), callback);
				}
			}
		}
		final DataCallback callbackTemp = callback;
		final String urlTemp = url;
		// The token is joined with "?" because the template is formatted with only the album id.
		// The headers carry no Authorization entry.
		HttpClient2.getAsync(headers, url + "?access_token=" + user.access_token, new EmptyCallback() {
			@Override
			public void onSuccess(Object result) {
				if (result == null) {
					this.onFailure(new Exception("err"));
				} else {
					OkHttpResponseItem resp = (OkHttpResponseItem) result;
					if (resp == null) {
						this.onFailure(new Exception("err"));
					} else {
						DebugLog.logVerbose("RHAPSODY", "getAlbumsTracksInLibrary onSuccess: " + resp.body);

						FileData item = new FileData();
						item.name = urlTemp;
						item.bytes = resp.body.getBytes();
						item.path = "";
						RhapsodyCache.getInstance().put(item);

						parseTrackList(resp.body, callbackTemp);
					}
				}
			}

			@Override
			public void onFailure(Exception error) {
				if (callbackTemp != null)
					callbackTemp.onFailure(error);

			}

		});

	}

	/**
	 * Loads one track by id. There is no cache read at all, yet each reply is still written under
	 * the URL with an empty path.
	 */
	public static void getTrackDetail(String id, ItemCallback callback) {
		String url = String.format(RhapsodyUrls.trackDetailUrl(), id, RhapsodyUrls.API_KEY);
		final ItemCallback callbackTemp = callback;
		final String urlTemp = url;
		HttpClient2.getAsync(DefaultHeaders.create(), url, new EmptyCallback() {
			@Override
			public void onSuccess(Object result) {
				if (result == null) {
					this.onFailure(new Exception("err"));
				} else {
					OkHttpResponseItem resp = (OkHttpResponseItem) result;
					if (resp == null) {
						this.onFailure(new Exception("err"));
					} else {
						DebugLog.logVerbose("RHAPSODY", "trackDetail onSuccess: " + resp.body);

						FileData item = new FileData();
						item.name = urlTemp;
						item.bytes = resp.body.getBytes();
						item.path = "";
						RhapsodyCache.getInstance().put(item);

						parseTrackDetail(resp.body, callbackTemp);
					}
				}
			}

			@Override
			public void onFailure(Exception error) {
				if (callbackTemp != null)
					callbackTemp.onFailure(error);

			}

		});
	}

	/**
	 * Parses a single JSON object with RhapsodyParser.parseTrack. A failure carries the parser's
	 * localized message, and a success delivers one RhapsodyTrack.
	 */
	private static void parseTrackDetail(String body, ItemCallback callback) {
		RhapsodyTrack track = null;
		try {
			JSONObject json = new JSONObject(body);
			track = RhapsodyParser.parseTrack(json);

		} catch (JSONException e) {
			e.printStackTrace();
			if (callback != null) {
				callback.onFailure(new Throwable(e.getLocalizedMessage()));
				return;
			}
		}

		if (callback != null) {
			callback.onSuccess(track);
		}

	}

}
