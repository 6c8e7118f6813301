/*
 * Turns JSON arrays and objects from a radio catalog API into model objects for for-you content,
 * favorite and recent stations, activities with nested playlists and stations, genres, live and
 * custom radio, episodes and search results. Each public list method returns null for a null or
 * empty array, walks the elements and hands each one to a per-item parser. Each per-item parser
 * checks a key with has() before reading it and stores an empty string for a missing key. Many
 * parsers then replace the image field with a fit(360,360) catalog URL built from an id. Error
 * handling differs by family: some lists stop and return what they have, some return null, and the
 * search lists skip only the bad element.
 */
package com.galsaza.action.iheart.api;

import com.galsaza.action.log.core.DebugLog;
import com.galsaza.app.WAApplication;
import com.galsaza.jam.R;
import com.galsaza.model.newiheartradio.model.Activity2;
import com.galsaza.model.newiheartradio.model.CustomRadio;
import com.galsaza.model.newiheartradio.model.Episode;
import com.galsaza.model.newiheartradio.model.FavoriteStation;
import com.galsaza.model.newiheartradio.model.ForYouContent;
import com.galsaza.model.newiheartradio.model.Genre;
import com.galsaza.model.newiheartradio.model.IHeartRadioGroup;
import com.galsaza.model.newiheartradio.model.IHeartRadioStation;
import com.galsaza.model.newiheartradio.model.IHeartRadioStation2;
import com.galsaza.model.newiheartradio.model.RecentStation;
import com.galsaza.model.newiheartradio.model.SearchArtist;
import com.galsaza.model.newiheartradio.model.SearchPodcast;
import com.galsaza.model.newiheartradio.model.SearchSong;
import com.galsaza.model.newiheartradio.model.SearchStation;
import com.galsaza.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has only static methods and no fields, so calls share no state and can be made in any order or
 * from any thread.
 */
public class IHeartJsonParser {

	/**
	 * Returns null, not an empty list, for a null or zero-length array. A JSONException from any
	 * element ends the loop and is logged, and the items parsed so far are returned: a failure at
	 * index 2 of 5 yields a list of two.
	 */
	public static List<ForYouContent> parseForYouList(JSONArray jsonRs) {
		if (jsonRs == null || jsonRs.length() == 0)
			return null;

		List<ForYouContent> contentList = new ArrayList<ForYouContent>();
		try {
			for (int i = 0; i < jsonRs.length(); i++) {
				JSONObject job = jsonRs.getJSONObject(i);
				contentList.add(parseForYou(job));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			DebugLog.logVerbose("JAM-UI", "parseForYouList JSONException: " + e.getMessage());
		}
		return contentList;
	}

	/**
	 * Reads the flat fields, may then rewrite imagePath from contentId, and finally reads the
	 * nested content object. JSONException is not caught here, so a bad value, such as content
	 * that is not an object, reaches the caller; in parseForYouList that ends the loop.
	 */
	public static ForYouContent parseForYou(JSONObject jsonRs) throws JSONException {
		if (jsonRs == null)
			return null;

		ForYouContent forYou = new ForYouContent();

		// Testing has() first turns a missing key into an empty string instead of an exception, so
		// every string field read below is non-null.
		if (jsonRs.has("contentId"))
			forYou.contentId = jsonRs.getString("contentId");
		else
			forYou.contentId = "";
		if (jsonRs.has("label"))
			forYou.label = jsonRs.getString("label");
		else
			forYou.label = "";
		if (jsonRs.has("subLabel"))
			forYou.subLabel = jsonRs.getString("subLabel");
		else
			forYou.subLabel = "";
		if (jsonRs.has("subType"))
			forYou.subType = jsonRs.getString("subType");
		else
			forYou.subType = "";
		if (jsonRs.has("type"))
			forYou.type = jsonRs.getString("type");
		else
			forYou.type = "";
		if (jsonRs.has("imagePath")) {
			forYou.imagePath = jsonRs.getString("imagePath");
		} else
			forYou.imagePath = "";

		// type is compared in upper case but subType is matched exactly as sent, so subType
		// matching is case-sensitive: type "cr" with subType "ARTIST" takes the artist branch, but
		// subType "artist" does not.
		String typeString = forYou.type;
		String subTypeString = forYou.subType;
		if (typeString != null && typeString.length() > 0) {
			// contains() means any type holding the letters CR matches. The CR test runs before
			// the CT/LINK test, so a type containing both letter pairs takes this branch.
			if (typeString.toUpperCase().contains("CR")) {
				if (subTypeString.contains("ARTIST")) {
					// The imagePath read from JSON is discarded and replaced by the artist catalog
					// URL, with contentId substituted for %s.
					forYou.imagePath = String.format("https://iscale.iheart.com/catalog/artist/%s/?ops=fit(360,360)", forYou.contentId);
				} else if (subTypeString.contains("TRACK")) {
				} else if (subTypeString.contains("MOOD")) {
				}
			} else if (typeString.toUpperCase().contains("CT") || subTypeString.contains("LINK")) {
			} else if (subTypeString.contains("LIVE")) {
				// Reached only when type contains neither CR nor CT and subType has no LINK. A
				// live item's image is then built from contentId.
				forYou.imagePath = String.format("https://iscale.iheart.com/catalog/live/%s/?ops=fit(360,360)", forYou.contentId);
			}
		}

		// When the content object is absent, streams and link are left unassigned rather than set
		// to empty values.
		if (jsonRs.has("content")) {
			JSONObject contentObject = jsonRs.getJSONObject("content");
			if (contentObject.has("streams")) {
				// Only the five stream kinds tested below are copied, each under its JSON key. A
				// kind missing from the JSON is simply absent from the map, so a lookup for it
				// returns null.
				Map<String, String> map = new HashMap<String, String>();
				JSONObject streamObject = contentObject.getJSONObject("streams");
				if (streamObject.has("hls_stream")) {
					map.put("hls_stream", streamObject.getString("hls_stream"));
				}
				if (streamObject.has("shoutcast_stream")) {
					map.put("shoutcast_stream", streamObject.getString("shoutcast_stream"));
				}
				if (streamObject.has("secure_rtmp_stream")) {
					map.put("secure_rtmp_stream", streamObject.getString("secure_rtmp_stream"));
				}
				if (streamObject.has("secure_hls_stream")) {
					map.put("secure_hls_stream", streamObject.getString("secure_hls_stream"));
				}
				if (streamObject.has("secure_shoutcast_stream")) {
					map.put("secure_shoutcast_stream", streamObject.getString("secure_shoutcast_stream"));
				}
				forYou.streams = map;
			}
			// link is read from inside content, not from the top-level object.
			if (contentObject.has("link"))
				forYou.link = contentObject.getString("link");
			else
				forYou.link = "";
		}

		return forYou;
	}

	/**
	 * Builds one display string. It starts with the R.string.Feat resource text, then appends each
	 * artistName followed by ", ", so names A and B give the resource text plus "A, B, ". Elements
	 * without artistName are skipped. Null or empty input gives null, while a JSONException gives
	 * an empty string. WAApplication.instance must be set, since the prefix is read from its
	 * resources.
	 */
	public static String joinArtistNames(JSONArray jsonRs) {
		if (jsonRs == null || jsonRs.length() == 0)
			return null;

		StringBuffer strbuf = new StringBuffer(WAApplication.instance.getResources().getString(R.string.Feat));
		try {
			for (int i = 0; i < jsonRs.length(); i++) {
				JSONObject job = jsonRs.getJSONObject(i);
				if (job.has("artistName")) {
					strbuf.append(job.getString("artistName") + ", ");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return "";
		}
		return strbuf.toString();
	}

	/**
	 * Same contract as parseForYouList: null for null or empty input, and a partial list when an
	 * element throws.
	 */
	public static List<FavoriteStation> parseFavoriteStations(JSONArray jsonRs) {
		if (jsonRs == null || jsonRs.length() == 0)
			return null;

		List<FavoriteStation> stationList = new ArrayList<FavoriteStation>();
		try {
			for (int i = 0; i < jsonRs.length(); i++) {
				JSONObject job = jsonRs.getJSONObject(i);
				stationList.add(parseFavoriteStation(job));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			DebugLog.logVerbose("JAM-UI", "parseFavoriteStations JSONException: " + e.getMessage());
		}
		return stationList;
	}

	/**
	 * Throws JSONException to the caller instead of catching it. It reads seed fields for every
	 * station, whatever its type, and uses them below to pick an image URL.
	 */
	public static FavoriteStation parseFavoriteStation(JSONObject jsonRs) throws JSONException {
		if (jsonRs == null)
			return null;

		FavoriteStation favoriteStation = new FavoriteStation();
		if (jsonRs.has("id"))
			favoriteStation.id = jsonRs.getString("id");
		else
			favoriteStation.id = "";

		if (jsonRs.has("name")) {
			String name = jsonRs.getString("name");
			// getString renders a JSON null as the text "null", so that text is stored as an empty
			// name.
			if (name.equals("null")) {
				favoriteStation.name = "";
			} else
				favoriteStation.name = name;
		} else
			favoriteStation.name = "";

		if (jsonRs.has("type"))
			favoriteStation.type = jsonRs.getString("type");
		else
			favoriteStation.type = "";
		if (jsonRs.has("stationType"))
			favoriteStation.stationType = jsonRs.getString("stationType");
		else
			favoriteStation.stationType = "";
		if (jsonRs.has("artistSeed"))
			favoriteStation.artistSeed = jsonRs.getString("artistSeed");
		else
			favoriteStation.artistSeed = "";
		if (jsonRs.has("trackSeed"))
			favoriteStation.trackSeed = jsonRs.getString("trackSeed");
		else
			favoriteStation.trackSeed = "";
		if (jsonRs.has("seedShow"))
			favoriteStation.seedShow = jsonRs.getString("seedShow");
		else
			favoriteStation.seedShow = "";
		if (jsonRs.has("featuredStationId"))
			favoriteStation.featuredStationId = jsonRs.getString("featuredStationId");
		else
			favoriteStation.featuredStationId = "";

		// Both values were defaulted to "" above, so the toUpperCase() and contains() calls below
		// never meet null.
		String type = favoriteStation.type;
		String stationtype = favoriteStation.stationType;
		// Exactly one URL family is chosen by type. CR uses a seed picked by stationType:
		// artistSeed, trackSeed or featuredStationId. CT uses seedShow. Anything else, including
		// an empty type, uses id as a live image; type "LR" with id 42 gives the live URL for 42.
		// A CR type whose stationType contains none of ARTIST, TRACK or MOOD (matched
		// case-sensitively) leaves imageUrl unassigned.
		if (type.toUpperCase().contains("CR")) {
			if (stationtype.contains("ARTIST")) {
				favoriteStation.imageUrl = String.format("https://iscale.iheart.com/catalog/artist/%s/?ops=fit(360,360)", favoriteStation.artistSeed);
			} else if (stationtype.contains("TRACK")) {
				favoriteStation.imageUrl = String.format("https://iscale.iheart.com/catalog/track/%s/?ops=fit(360,360)", favoriteStation.trackSeed);
			} else if (stationtype.contains("MOOD")) {
				favoriteStation.imageUrl = String.format("http://i.iheart.com/v3/catalog/featured/%s?ops=fit(360,360)", favoriteStation.featuredStationId);
			}
		} else if (type.toUpperCase().contains("CT")) {
			favoriteStation.imageUrl = String.format("https://iscale.iheart.com/catalog/show/%s/?ops=fit(360,360)", favoriteStation.seedShow);
		} else {
			favoriteStation.imageUrl = String.format("https://iscale.iheart.com/catalog/live/%s/?ops=fit(360,360)", favoriteStation.id);
		}

		return favoriteStation;
	}

	/**
	 * Same contract as parseForYouList: null for null or empty input, and a partial list when an
	 * element throws.
	 */
	public static List<RecentStation> parseRecentStations(JSONArray jsonRs) {
		if (jsonRs == null || jsonRs.length() == 0)
			return null;

		List<RecentStation> stationList = new ArrayList<RecentStation>();
		try {
			for (int i = 0; i < jsonRs.length(); i++) {
				JSONObject job = jsonRs.getJSONObject(i);
				stationList.add(parseRecentStation(job));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			DebugLog.logVerbose("JAM-UI", "parseRecentStations JSONException: " + e.getMessage());
		}
		return stationList;
	}

	/**
	 * Throws JSONException to the caller. stationType is not read from the JSON but derived below
	 * from radioType.
	 */
	public static RecentStation parseRecentStation(JSONObject jsonRs) throws JSONException {
		if (jsonRs == null)
			return null;

		RecentStation recentStation = new RecentStation();
		if (jsonRs.has("id"))
			recentStation.id = jsonRs.getString("id");
		else
			recentStation.id = "";

		// A title of "null", which is how getString renders a JSON null, is stored as an empty
		// title.
		if (jsonRs.has("title")) {
			String name = jsonRs.getString("title");
			if (name.equals("null")) {
				recentStation.title = "";
			} else
				recentStation.title = name;
		} else
			recentStation.title = "";

		if (jsonRs.has("radioType"))
			recentStation.radioType = jsonRs.getString("radioType");
		else
			recentStation.radioType = "";
		if (jsonRs.has("seedId"))
			recentStation.seedId = jsonRs.getString("seedId");
		else
			recentStation.seedId = "";

		// radioType is upper-cased and tested in the order ARTIST, MOOD, TRACK, LIVE, TALK_SHOW,
		// and the first match wins. For example, "artist" gives stationType "CR" with the artist
		// URL from seedId, and "live" gives "LR" with the live URL. An empty or unmatched
		// radioType leaves both stationType and imageUrl unassigned.
		String typeString = recentStation.radioType;
		if (typeString != null && typeString.length() > 0) {
			if (typeString.toUpperCase().contains("ARTIST")) {
				recentStation.stationType = "CR";
				recentStation.imageUrl = String.format("https://iscale.iheart.com/catalog/artist/%s/?ops=fit(360,360)", recentStation.seedId);
			} else if (typeString.toUpperCase().contains("MOOD")) {
				recentStation.stationType = "CR";
				recentStation.imageUrl = String.format("http://i.iheart.com/v3/catalog/featured/%s?ops=fit(360,360)", recentStation.seedId);
			} else if (typeString.toUpperCase().contains("TRACK")) {
				recentStation.stationType = "CR";
				recentStation.imageUrl = String.format("https://iscale.iheart.com/catalog/track/%s/?ops=fit(360,360)", recentStation.seedId);
			} else if (typeString.toUpperCase().contains("LIVE")) {
				recentStation.stationType = "LR";
				// LIVE is the only branch that builds its URL from id instead of seedId.
				recentStation.imageUrl = String.format("https://iscale.iheart.com/catalog/live/%s/?ops=fit(360,360)", recentStation.id);
			} else if (typeString.toUpperCase().contains("TALK_SHOW")) {
				recentStation.stationType = "CT";
				recentStation.imageUrl = String.format("https://iscale.iheart.com/catalog/show/%s/?ops=fit(360,360)", recentStation.seedId);
			}
		}
		return recentStation;
	}

	/**
	 * Unlike the for-you and favorites lists, a JSONException here discards the whole result and
	 * returns null. parseActivity catches its own errors and returns null, so one bad activity
	 * adds a null entry instead of ending the list.
	 */
	public static List<Activity2> parseActivities(JSONArray jsonRs) {
		if (jsonRs == null || jsonRs.length() == 0)
			return null;

		List<Activity2> resultList = new ArrayList<Activity2>();
		try {
			for (int i = 0; i < jsonRs.length(); i++) {
				JSONObject job = jsonRs.getJSONObject(i);
				resultList.add(parseActivity(job));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			DebugLog.logVerbose("JAM-UI", "parseActivities JSONException" + e.getLocalizedMessage());
			return null;
		}
		return resultList;
	}

	/**
	 * Any JSONException inside makes the whole activity null. playlists can be null either when
	 * the key is missing or when the array is empty, because parsePlaylists returns null for an
	 * empty array.
	 */
	private static Activity2 parseActivity(JSONObject jsonRs) {
		if (jsonRs == null)
			return null;

		Activity2 activity = new Activity2();
		try {
			if (jsonRs.has("activity_name"))
				activity.activityName = jsonRs.getString("activity_name");
			else
				activity.activityName = "";

			if (jsonRs.has("icons")) {
				JSONArray iconsArray = jsonRs.getJSONArray("icons");
				if (iconsArray != null && iconsArray.length() > 0) {
					// Only the first icon is read, and later icons are ignored. An absent or empty
					// icons array gives an empty imageUrl.
					JSONObject jobIcon = iconsArray.getJSONObject(0);
					if (jobIcon.has("image_url"))
						activity.imageUrl = jobIcon.getString("image_url");
					else
						activity.imageUrl = "";
				} else
					activity.imageUrl = "";
			} else
				activity.imageUrl = "";

			if (jsonRs.has("playlists")) {
				activity.playlists = parsePlaylists(jsonRs.getJSONArray("playlists"));
			} else
				activity.playlists = null;
			return activity;
		} catch (JSONException e) {
			e.printStackTrace();
			DebugLog.logVerbose("JAM-UI", "parseActivity JSONException" + e.getLocalizedMessage());
		}
		return null;
	}

	/**
	 * Returns null for a null or empty array, or when getJSONObject fails for any element.
	 * parsePlaylist catches its own errors, so the list can hold null entries.
	 */
	private static List<IHeartRadioGroup> parsePlaylists(JSONArray jsonRs) {
		if (jsonRs == null || jsonRs.length() == 0)
			return null;

		List<IHeartRadioGroup> resultList = new ArrayList<IHeartRadioGroup>();
		try {
			for (int i = 0; i < jsonRs.length(); i++) {
				JSONObject job = jsonRs.getJSONObject(i);
				resultList.add(parsePlaylist(job));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			DebugLog.logVerbose("JAM-UI", "parsePlaylists JSONException" + e.getLocalizedMessage());
			return null;
		}
		return resultList;
	}

	/**
	 * stations is null when the key is missing, when the array is empty, or when parseStations
	 * fails. A JSONException makes the whole group null.
	 */
	private static IHeartRadioGroup parsePlaylist(JSONObject jsonRs) {
		if (jsonRs == null)
			return null;

		IHeartRadioGroup playlist = new IHeartRadioGroup();
		try {
			if (jsonRs.has("name"))
				playlist.name = jsonRs.getString("name");
			else
				playlist.name = "";

			if (jsonRs.has("stations")) {
				playlist.stations = parseStations(jsonRs.getJSONArray("stations"));
			} else
				playlist.stations = null;
			return playlist;
		} catch (JSONException e) {
			e.printStackTrace();
			DebugLog.logVerbose("JAM-UI", "parsePlaylist JSONException" + e.getLocalizedMessage());
		}
		return null;
	}

	/**
	 * Same pattern as parsePlaylists: null for an empty array or an element that is not an object,
	 * and a possible null entry where parseStation fails.
	 */
	private static List<IHeartRadioStation> parseStations(JSONArray jsonRs) {
		if (jsonRs == null || jsonRs.length() == 0)
			return null;

		List<IHeartRadioStation> resultList = new ArrayList<IHeartRadioStation>();
		try {
			for (int i = 0; i < jsonRs.length(); i++) {
				JSONObject job = jsonRs.getJSONObject(i);
				resultList.add(parseStation(job));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			DebugLog.logVerbose("JAM-UI", "parseStations JSONException" + e.getLocalizedMessage());
			return null;
		}
		return resultList;
	}

	/**
	 * Reads the raw img first. The kind checks below may replace it with a catalog URL built from
	 * id, and a JSONException makes the whole station null.
	 */
	private static IHeartRadioStation parseStation(JSONObject jsonRs) {
		if (jsonRs == null)
			return null;

		IHeartRadioStation station = new IHeartRadioStation();
		try {
			if (jsonRs.has("description"))
				station.description = jsonRs.getString("description");
			else
				station.description = "";

			if (jsonRs.has("link")) {
				station.link = jsonRs.getString("link");
			} else
				station.link = "";

			if (jsonRs.has("name")) {
				station.name = jsonRs.getString("name");
			} else
				station.name = "";

			if (jsonRs.has("kind")) {
				station.kind = jsonRs.getString("kind");
			} else
				station.kind = "";

			if (jsonRs.has("img")) {
				station.img = jsonRs.getString("img");
			} else
				station.img = "";

			if (jsonRs.has("id")) {
				station.id = jsonRs.getString("id");
			} else
				station.id = "";

			// kind is lower-cased only for the featured test; the live test is case-sensitive.
			// "Featured" gives the featured URL from id, "live" gives the live URL, and "LIVE"
			// keeps the img from the JSON. Featured is tested first, so a kind holding both words
			// gets the featured image.
			String kindString = station.kind;
			if (kindString.toLowerCase().contains("featured")) {
				station.img = String.format("http://i.iheart.com/v3/catalog/featured/%s?ops=fit(360,360)", station.id);
			} else if (kindString.contains("live")) {
				station.img = String.format("https://iscale.iheart.com/catalog/live/%s/?ops=fit(360,360)", station.id);
			}
			return station;
		} catch (JSONException e) {
			e.printStackTrace();
			DebugLog.logVerbose("JAM-UI", "parseStation JSONException" + e.getLocalizedMessage());
		}
		return null;
	}

	/**
	 * Returns null for null or empty input, or when any element is not an object. Otherwise it
	 * returns the genres sorted by name.
	 */
	public static List<Genre> parseLiveRadioGenres(JSONArray jsonRs) {
		if (jsonRs == null || jsonRs.length() == 0)
			return null;

		List<Genre> resultList = new ArrayList<Genre>();
		try {
			for (int i = 0; i < jsonRs.length(); i++) {
				JSONObject job = jsonRs.getJSONObject(i);
				resultList.add(parseLiveRadioGenre(job));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			DebugLog.logVerbose("JAM-UI", "parseLiveRadioGenres JSONException" + e.getLocalizedMessage());
			return null;
		}

		// String.compareTo orders by UTF-16 code unit, so upper-case names come before lower-case
		// ones: "Rock" sorts before "alternative". Collections.sort is stable, so equal names keep
		// their JSON order. Each parsed genre has a non-null name, because missing names are
		// defaulted to "".
		Collections.sort(resultList, new Comparator<Genre>() {

			@Override
			public int compare(Genre lhs, Genre rhs) {
				return compareByName(lhs, rhs);
			}

			public int compareByName(Genre lhs, Genre rhs) {
				return lhs.name.compareTo(rhs.name);
			}

		});

		return resultList;
	}

	/**
	 * Reads only id and name. A JSONException makes the result null.
	 */
	private static Genre parseLiveRadioGenre(JSONObject jsonRs) {
		if (jsonRs == null)
			return null;

		Genre resultObject = new Genre();
		try {
			if (jsonRs.has("id"))
				resultObject.id = jsonRs.getString("id");
			else
				resultObject.id = "";

			if (jsonRs.has("name")) {
				resultObject.name = jsonRs.getString("name");
			} else
				resultObject.name = "";
			return resultObject;
		} catch (JSONException e) {
			e.printStackTrace();
			DebugLog.logVerbose("JAM-UI", "parseLiveRadioGenre JSONException" + e.getLocalizedMessage());
		}
		return null;
	}

	/**
	 * Same flow as parseLiveRadioGenres, with the same case-sensitive name ordering, but it
	 * delegates each element to parseCustomRadioGenre.
	 */
	public static List<Genre> parseCustomRadioGenres(JSONArray jsonRs) {
		if (jsonRs == null || jsonRs.length() == 0)
			return null;

		List<Genre> resultList = new ArrayList<Genre>();
		try {
			for (int i = 0; i < jsonRs.length(); i++) {
				JSONObject job = jsonRs.getJSONObject(i);
				resultList.add(parseCustomRadioGenre(job));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			DebugLog.logVerbose("JAM-UI", "parseCustomRadioGenres JSONException" + e.getLocalizedMessage());
			return null;
		}

		// Upper-case initials sort ahead of lower-case ones here too, and ties keep their input
		// order.
		Collections.sort(resultList, new Comparator<Genre>() {

			@Override
			public int compare(Genre lhs, Genre rhs) {
				return compareByName(lhs, rhs);
			}

			public int compareByName(Genre lhs, Genre rhs) {
				return lhs.name.compareTo(rhs.name);
			}

		});
		return resultList;
	}

	/**
	 * Reads the same two keys as parseLiveRadioGenre and returns null on a JSONException.
	 */
	private static Genre parseCustomRadioGenre(JSONObject jsonRs) {
		if (jsonRs == null) {
			return null;
		}
		Genre resultObject = new Genre();
		try {
			if (jsonRs.has("id"))
				resultObject.id = jsonRs.getString("id");
			else
				resultObject.id = "";

			if (jsonRs.has("name")) {
				resultObject.name = jsonRs.getString("name");
			} else
				resultObject.name = "";
			return resultObject;
		} catch (JSONException e) {
			e.printStackTrace();
			DebugLog.logVerbose("JAM-UI", "parseCustomRadioGenre JSONException" + e.getLocalizedMessage());
		}
		return null;
	}

	/**
	 * Unlike the other genre lists, the result is not sorted, so podcast genres keep the order of
	 * the JSON array.
	 */
	public static List<Genre> parsePodcastsGenres(JSONArray jsonRs) {
		if (jsonRs == null || jsonRs.length() == 0)
			return null;

		List<Genre> resultList = new ArrayList<Genre>();
		try {
			for (int i = 0; i < jsonRs.length(); i++) {
				JSONObject job = jsonRs.getJSONObject(i);
				resultList.add(parsePodcastsGenre(job));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			DebugLog.logVerbose("JAM-UI", "parsePodcastsGenres JSONException" + e.getLocalizedMessage());
			return null;
		}

		return resultList;
	}

	/**
	 * Podcast genres fill categoryId instead of id, so code that reads id from these genres gets
	 * whatever Genre holds by default.
	 */
	private static Genre parsePodcastsGenre(JSONObject jsonRs) {
		if (jsonRs == null)
			return null;

		Genre resultObject = new Genre();
		try {
			if (jsonRs.has("categoryId"))
				resultObject.categoryId = jsonRs.getString("categoryId");
			else
				resultObject.categoryId = "";

			if (jsonRs.has("name")) {
				resultObject.name = jsonRs.getString("name");
			} else
				resultObject.name = "";
			return resultObject;
		} catch (JSONException e) {
			e.printStackTrace();
			DebugLog.logVerbose("JAM-UI", "parsePodcastsGenre JSONException" + e.getLocalizedMessage());
		}
		return null;
	}

	/**
	 * Returns null for null or empty input, or when an element is not an object. parseLiveRadio
	 * catches its own errors, so a failed item appears as a null entry.
	 */
	public static List<IHeartRadioStation2> parseLiveRadioList(JSONArray jsonRs) {
		if (jsonRs == null || jsonRs.length() == 0)
			return null;

		List<IHeartRadioStation2> resultList = new ArrayList<IHeartRadioStation2>();
		try {
			for (int i = 0; i < jsonRs.length(); i++) {
				JSONObject job = jsonRs.getJSONObject(i);
				resultList.add(parseLiveRadio(job));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			DebugLog.logVerbose("JAM-UI", "parseLiveRadioList JSONException" + e.getLocalizedMessage());
			return null;
		}
		return resultList;
	}

	/**
	 * Reads five string fields, then may replace logo. A JSONException makes the whole item null.
	 */
	private static IHeartRadioStation2 parseLiveRadio(JSONObject jsonRs) {
		if (jsonRs == null) {
			return null;
		}
		IHeartRadioStation2 liveRadio = new IHeartRadioStation2();
		try {
			if (jsonRs.has("id")) {
				liveRadio.id = jsonRs.getString("id");
			} else
				liveRadio.id = "";
			if (jsonRs.has("name")) {
				liveRadio.name = jsonRs.getString("name");
			} else
				liveRadio.name = "";
			if (jsonRs.has("responseType")) {
				liveRadio.responseType = jsonRs.getString("responseType");
			} else
				liveRadio.responseType = "";
			if (jsonRs.has("description")) {
				liveRadio.description = jsonRs.getString("description");
			} else
				liveRadio.description = "";
			if (jsonRs.has("logo")) {
				liveRadio.logo = jsonRs.getString("logo");
			} else
				liveRadio.logo = "";

			// responseType is upper-cased, so "live" and "LIVE" both match. A match replaces the
			// JSON logo with the live catalog URL built from id; otherwise the JSON logo is kept.
			String type = liveRadio.responseType.toUpperCase();
			if (type.contains("LIVE")) {
				liveRadio.logo = String.format("https://iscale.iheart.com/catalog/live/%s/?ops=fit(360,360)", liveRadio.id);
			}
			return liveRadio;
		} catch (JSONException e) {
			e.printStackTrace();
			DebugLog.logVerbose("JAM-UI", "parseLiveRadio JSONException" + e.getLocalizedMessage());
			return null;
		}
	}

	/**
	 * Same contract as parseLiveRadioList: null on an empty array or on a non-object element, and
	 * a possible null entry for an item that fails.
	 */
	public static List<CustomRadio> parseCustomRadioList(JSONArray jsonRs) {
		if (jsonRs == null || jsonRs.length() == 0)
			return null;

		List<CustomRadio> resultList = new ArrayList<CustomRadio>();
		try {
			for (int i = 0; i < jsonRs.length(); i++) {
				JSONObject job = jsonRs.getJSONObject(i);
				resultList.add(parseCustomRadio(job));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			DebugLog.logVerbose("JAM-UI", "parseCustomRadioList JSONException" + e.getLocalizedMessage());
			return null;
		}
		return resultList;
	}

	/**
	 * Reads five string fields, then may replace imagePath. A JSONException makes the whole item
	 * null.
	 */
	private static CustomRadio parseCustomRadio(JSONObject jsonRs) {
		if (jsonRs == null) {
			return null;
		}
		CustomRadio customRadio = new CustomRadio();
		try {
			if (jsonRs.has("contentId")) {
				customRadio.contentId = jsonRs.getString("contentId");
			} else
				customRadio.contentId = "";
			if (jsonRs.has("label")) {
				customRadio.label = jsonRs.getString("label");
			} else
				customRadio.label = "";
			if (jsonRs.has("subType")) {
				customRadio.subType = jsonRs.getString("subType");
			} else
				customRadio.subType = "";
			if (jsonRs.has("type")) {
				customRadio.type = jsonRs.getString("type");
			} else
				customRadio.type = "";
			if (jsonRs.has("imagePath")) {
				customRadio.imagePath = jsonRs.getString("imagePath");
			} else
				customRadio.imagePath = "";

			// subType is upper-cased before matching, so "artist" and "ARTIST" both swap imagePath
			// for the artist catalog URL from contentId. Any other subType keeps the imagePath
			// from the JSON.
			String type = customRadio.subType.toUpperCase();
			if (type.contains("ARTIST")) {
				customRadio.imagePath = String.format("https://iscale.iheart.com/catalog/artist/%s/?ops=fit(360,360)", customRadio.contentId);
			}
			return customRadio;
		} catch (JSONException e) {
			e.printStackTrace();
			DebugLog.logVerbose("JAM-UI", "parseCustomRadio JSONException" + e.getLocalizedMessage());
			return null;
		}
	}

	/**
	 * Returns null only for null or empty input. If getJSONObject throws, the loop stops and the
	 * episodes parsed so far are returned. parseEpisode catches its own errors, so a bad episode
	 * becomes a null entry.
	 */
	public static List<Episode> parseEpisodeList(JSONArray jsonRs) {
		if (jsonRs == null || jsonRs.length() == 0)
			return null;

		List<Episode> resultList = new ArrayList<Episode>();
		try {
			for (int i = 0; i < jsonRs.length(); i++) {
				JSONObject job = jsonRs.getJSONObject(i);
				resultList.add(parseEpisode(job));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			DebugLog.logVerbose("JAM-UI", "parseEpisodeList JSONException" + e.getLocalizedMessage());
		}

		return resultList;
	}

	/**
	 * Episodes get no image rewrite; every field is copied as sent, with "" or 0 for a missing
	 * key.
	 */
	private static Episode parseEpisode(JSONObject jsonRs) {
		if (jsonRs == null) {
			return null;
		}
		Episode episode = new Episode();
		try {
			if (jsonRs.has("episodeId")) {
				episode.episodeId = jsonRs.getString("episodeId");
			} else
				episode.episodeId = "";
			if (jsonRs.has("showId")) {
				episode.showId = jsonRs.getString("showId");
			} else
				episode.showId = "";
			if (jsonRs.has("showName")) {
				episode.showName = jsonRs.getString("showName");
			} else
				episode.showName = "";
			if (jsonRs.has("title")) {
				episode.title = jsonRs.getString("title");
			} else
				episode.title = "";
			if (jsonRs.has("subTitle")) {
				episode.subTitle = jsonRs.getString("subTitle");
			} else
				episode.subTitle = "";
			// A duration that getInt cannot read as a number throws. The catch below then turns
			// the whole episode into null, while a missing key gives 0.
			if (jsonRs.has("duration")) {
				episode.duration = jsonRs.getInt("duration");
			} else
				episode.duration = 0;
			if (jsonRs.has("description")) {
				episode.description = jsonRs.getString("description");
			} else
				episode.description = "";
			return episode;
		} catch (JSONException e) {
			e.printStackTrace();
			DebugLog.logVerbose("JAM-UI", "parseEpisode JSONException" + e.getLocalizedMessage());
			return null;
		}
	}

	/**
	 * The try sits inside the loop, so a bad element is logged and skipped and the remaining
	 * elements still parse. If element 1 of 3 is not an object, the list holds two items.
	 */
	public static List<SearchStation> parseSearchStationList(JSONArray jsonRs) {
		if (jsonRs == null || jsonRs.length() == 0)
			return null;
		List<SearchStation> resultList = new ArrayList<SearchStation>();
		for (int i = 0; i < jsonRs.length(); i++) {
			try {
				JSONObject job = jsonRs.getJSONObject(i);
				resultList.add(parseSearchStation(job));
			} catch (JSONException e) {
				e.printStackTrace();
				DebugLog.logVerbose("JAM-UI", "parseSearchStationList JSONException" + e.getLocalizedMessage());
			}
		}
		return resultList;
	}

	/**
	 * A JSONException makes the station null, and the list keeps that null entry.
	 */
	private static SearchStation parseSearchStation(JSONObject jsonRs) {
		if (jsonRs == null) {
			return null;
		}
		SearchStation station = new SearchStation();
		try {
			if (jsonRs.has("id")) {
				station.id = jsonRs.getString("id");
			} else
				station.id = "";
			if (jsonRs.has("name")) {
				station.name = jsonRs.getString("name");
			} else
				station.name = "";
			if (jsonRs.has("description")) {
				station.description = jsonRs.getString("description");
			} else
				station.description = "";
			// The logo is read from the newlogo key, not from a logo key.
			if (jsonRs.has("newlogo")) {
				station.logo = jsonRs.getString("newlogo");
			} else
				station.logo = "";

			// Whenever id is non-empty, the newlogo value is replaced by the live catalog URL from
			// id, so the JSON logo survives only for items without an id.
			if (!StringUtils.isEmpty(station.id)) {
				station.logo = String.format("https://iscale.iheart.com/catalog/live/%s/?ops=fit(360,360)", station.id);
			}
			return station;
		} catch (JSONException e) {
			e.printStackTrace();
			DebugLog.logVerbose("JAM-UI", "parseSearchStation JSONException" + e.getLocalizedMessage());
			return null;
		}
	}

	/**
	 * Per-element try, as in parseSearchStationList: a bad element is skipped and logged, and the
	 * loop continues.
	 */
	public static List<SearchArtist> parseSearchArtistList(JSONArray jsonRs) {
		if (jsonRs == null || jsonRs.length() == 0)
			return null;
		List<SearchArtist> resultList = new ArrayList<SearchArtist>();
		for (int i = 0; i < jsonRs.length(); i++) {
			try {
				JSONObject job = jsonRs.getJSONObject(i);
				resultList.add(parseSearchArtist(job));
			} catch (JSONException e) {
				e.printStackTrace();
				DebugLog.logVerbose("JAM-UI", "parseSearchArtistList JSONException" + e.getLocalizedMessage());
			}
		}
		return resultList;
	}

	/**
	 * Reads only artistId and artistName. The image comes solely from artistId.
	 */
	private static SearchArtist parseSearchArtist(JSONObject jsonRs) {
		if (jsonRs == null) {
			return null;
		}
		SearchArtist station = new SearchArtist();
		try {
			if (jsonRs.has("artistId")) {
				station.artistId = jsonRs.getString("artistId");
			} else
				station.artistId = "";
			if (jsonRs.has("artistName")) {
				station.artistName = jsonRs.getString("artistName");
			} else
				station.artistName = "";
			// imageUrl is assigned only when artistId is non-empty; otherwise this method never
			// sets it.
			if (StringUtils.isEmpty(station.artistId)) {
			} else {
				station.imageUrl = String.format("https://iscale.iheart.com/catalog/artist/%s/?ops=fit(360,360)", station.artistId);
			}
			return station;
		} catch (JSONException e) {
			e.printStackTrace();
			DebugLog.logVerbose("JAM-UI", "parseSearchArtist JSONException" + e.getLocalizedMessage());
			return null;
		}
	}

	/**
	 * Per-element try, as in the other search lists: one unreadable element is skipped without
	 * losing the rest.
	 */
	public static List<SearchSong> parseSearchSongList(JSONArray jsonRs) {
		if (jsonRs == null || jsonRs.length() == 0)
			return null;
		List<SearchSong> resultList = new ArrayList<SearchSong>();
		for (int i = 0; i < jsonRs.length(); i++) {
			try {
				JSONObject job = jsonRs.getJSONObject(i);
				resultList.add(parseSearchSong(job));
			} catch (JSONException e) {
				e.printStackTrace();
				DebugLog.logVerbose("JAM-UI", "parseSearchSongList JSONException" + e.getLocalizedMessage());
			}
		}
		return resultList;
	}

	/**
	 * Reads artistId, trackId, title and artist. The image is keyed on trackId, not on artistId.
	 */
	private static SearchSong parseSearchSong(JSONObject jsonRs) {
		if (jsonRs == null) {
			return null;
		}
		SearchSong station = new SearchSong();
		try {
			if (jsonRs.has("artistId")) {
				station.artistId = jsonRs.getString("artistId");
			} else
				station.artistId = "";
			if (jsonRs.has("trackId")) {
				station.trackId = jsonRs.getString("trackId");
			} else
				station.trackId = "";
			if (jsonRs.has("title")) {
				station.title = jsonRs.getString("title");
			} else
				station.title = "";
			if (jsonRs.has("artist")) {
				station.artist = jsonRs.getString("artist");
			} else
				station.artist = "";

			// imageUrl is assigned only when trackId is non-empty; an item without a trackId gets
			// no image from this method.
			if (StringUtils.isEmpty(station.trackId)) {
			} else {
				station.imageUrl = String.format("https://iscale.iheart.com/catalog/track/%s/?ops=fit(360,360)", station.trackId);
			}
			return station;
		} catch (JSONException e) {
			e.printStackTrace();
			DebugLog.logVerbose("JAM-UI", "parseSearchSong JSONException" + e.getLocalizedMessage());
			return null;
		}
	}

	/**
	 * Per-element try, as in the other search lists, so the result can be shorter than the input
	 * when elements fail.
	 */
	public static List<SearchPodcast> parseSearchPodcastList(JSONArray jsonRs) {
		if (jsonRs == null || jsonRs.length() == 0)
			return null;
		List<SearchPodcast> resultList = new ArrayList<SearchPodcast>();
		for (int i = 0; i < jsonRs.length(); i++) {
			try {
				JSONObject job = jsonRs.getJSONObject(i);
				resultList.add(parseSearchPodcast(job));
			} catch (JSONException e) {
				e.printStackTrace();
				DebugLog.logVerbose("JAM-UI", "parseSearchPodcastList JSONException" + e.getLocalizedMessage());
			}
		}
		return resultList;
	}

	/**
	 * A JSONException makes the podcast null, and the list keeps that null entry.
	 */
	private static SearchPodcast parseSearchPodcast(JSONObject jsonRs) {
		if (jsonRs == null) {
			return null;
		}
		SearchPodcast podcast = new SearchPodcast();
		try {
			if (jsonRs.has("id")) {
				podcast.id = jsonRs.getString("id");
			} else
				podcast.id = "";
			if (jsonRs.has("title")) {
				podcast.title = jsonRs.getString("title");
			} else
				podcast.title = "";
			if (jsonRs.has("subtitle")) {
				podcast.subtitle = jsonRs.getString("subtitle");
			} else
				podcast.subtitle = "";
			if (jsonRs.has("imagePath")) {
				podcast.imagePath = jsonRs.getString("imagePath");
			} else
				podcast.imagePath = "";
			// The imagePath from the JSON is kept only when id is empty. Otherwise the show
			// catalog URL built from id replaces it.
			if (StringUtils.isEmpty(podcast.id)) {
			} else {
				podcast.imagePath = String.format("https://iscale.iheart.com/catalog/show/%s/?ops=fit(360,360)", podcast.id);
			}
			return podcast;
		} catch (JSONException e) {
			e.printStackTrace();
			DebugLog.logVerbose("JAM-UI", "parseSearchPodcast JSONException" + e.getLocalizedMessage());
			return null;
		}
	}

}
