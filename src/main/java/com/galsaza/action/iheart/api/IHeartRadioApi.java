/*
 * Sends REST calls to the iHeartRadio service at BASE_URL through HttpClient2 and adds the
 * speaker's profileId and sessionId taken from IHeartAccountStore. It parses the JSON answers with
 * IHeartJsonParser, runs ScreenNames.fill on many item types, and hands the results to typed
 * callbacks. Every request goes through http(), which turns a non-2xx status or a throwing parser
 * into the Body's onFailure. Static maps keep lists and details per uuid, genre kind, genre or id.
 * A call that asks for the cache and finds an entry answers from it with cached true; otherwise
 * the network answer refreshes the entry.
 */
package com.galsaza.action.iheart.api;

import com.galsaza.action.iheart.IHeartAccountStore;
import com.galsaza.action.iheart.IHeartActionHelper;
import com.galsaza.app.WAApplication;
import com.galsaza.http.HttpClient2;
import com.galsaza.model.newiheartradio.IHeartRadioSignupResult;
import com.galsaza.model.newiheartradio.NIHRSignUpItem;
import com.galsaza.model.newiheartradio.NIHeartRadioGetUserInfoItem;
import com.galsaza.model.newiheartradio.NIHeartRadioStreamUrlItem;
import com.galsaza.model.newiheartradio.model.Activity2;
import com.galsaza.model.newiheartradio.model.CustomRadio;
import com.galsaza.model.newiheartradio.model.Episode;
import com.galsaza.model.newiheartradio.model.FavoriteStation;
import com.galsaza.model.newiheartradio.model.ForYouContent;
import com.galsaza.model.newiheartradio.model.Genre;
import com.galsaza.model.newiheartradio.model.IHeartRadioStation2;
import com.galsaza.model.newiheartradio.model.RecentStation;
import com.galsaza.model.newiheartradio.model.SearchArtist;
import com.galsaza.model.newiheartradio.model.SearchPodcast;
import com.galsaza.model.newiheartradio.model.SearchSong;
import com.galsaza.model.newiheartradio.model.SearchStation;
import com.galsaza.utils.okhttp.EmptyCallback;
import com.galsaza.utils.okhttp.OkHttpResponseItem;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The iHeartRadio cloud API. Lists come as JSON arrays that IHeartJsonParser reads; the account
 * (profileId, sessionId) is the one the speaker reports. Favourites, genres and labels are kept in
 * memory: a call asked to use the cache answers from it (reported as cached) when it has one.
 * Callbacks run on the main thread.
 */
public class IHeartRadioApi {
    /** Base URL of the service: a setting, so runs and tests can point it at a stand-in. */
    public static String BASE_URL = "http://api.iheart.example";

    /**
     * cached is true when the list came from memory; getPodcastEpisodes passes its loadMore flag
     * in this slot instead, and episodes are never cached.
     */
    public interface ListCallback<T> {
        void onResult(List<T> list, boolean cached);

        void onError(Throwable error);
    }

    /**
     * K echoes the request's key (genre, genre id or search text) so a caller with several
     * requests in flight can match answers; search passes its append flag in the cached slot.
     */
    public interface KeyedListCallback<T, K> {
        void onResult(K key, List<T> list, boolean cached);

        void onError(K key, Throwable error);
    }

    /**
     * id is echoed back so answers can be matched; onError takes the error before the id, the
     * reverse of onResult.
     */
    public interface DetailCallback<T> {
        void onResult(String id, T result, boolean cached);

        void onError(Throwable error, String id);
    }

    public interface RegisterCallback {
        void onSuccess(IHeartRadioSignupResult result);

        void onFailure(Throwable error);
    }

    public interface SignUpCallback {
        void onSuccess(NIHRSignUpItem result);

        void onFailure(String message);
    }

    public interface ResponseCallback {
        void onSuccess(Object result);

        void onFailure(Throwable error);
    }

    /**
     * Per-uuid favourites; only answers for offset 0 are stored and the cache is read only for
     * offset 0, so it only ever holds and serves the first page.
     */
    private static final Map<String, List<FavoriteStation>> favorites = new HashMap<String, List<FavoriteStation>>();
    /**
     * Per-uuid recents, stored whole on every network answer since that request has no paging.
     */
    private static final Map<String, List<RecentStation>> recents = new HashMap<String, List<RecentStation>>();
    /**
     * Per-uuid first page of recommendations, kept under the same offset-0 rule as favorites.
     */
    private static final Map<String, List<ForYouContent>> forYou = new HashMap<String, List<ForYouContent>>();
    /**
     * Keyed by kind: "live", "custom" or "podcast", which is also the URL segment used to fetch
     * them.
     */
    private static final Map<String, List<Genre>> genres = new HashMap<String, List<Genre>>();
    /**
     * Station lists keyed "live:<genre>" or "custom:<genreId>"; values are stored as Object and
     * cast back on read, so each prefix must only ever hold its own element type.
     */
    private static final Map<String, Object> lists = new HashMap<String, Object>();
    /**
     * Artist id to "Feat" label, filled by getArtistSublabel; nothing here removes entries, they
     * are only replaced by a later network answer.
     */
    private static final Map<String, String> artistSublabels = new HashMap<String, String>();
    private static final Map<String, String> podcastSublabels = new HashMap<String, String>();
    /**
     * Live station id to a map holding "name" and "description".
     */
    private static final Map<String, Map<String, String>> liveStations = new HashMap<String, Map<String, String>>();

    /** Body of a 2xx answer, or the failure. */
    interface Body {
        void onBody(String body) throws Exception;

        void onFailure(Throwable error);
    }

    /**
     * Adapts a Body to HttpClient2's EmptyCallback. The data is cast to OkHttpResponseItem; null,
     * or a code outside 200..299, becomes an exception naming it, e.g. a 404 yields "iHeartRadio
     * answered 404".
     */
    private static EmptyCallback http(final Body body) {
        return new EmptyCallback() {
            @Override
            public void onSuccess(Object data) {
                OkHttpResponseItem item = (OkHttpResponseItem) data;
                if (item == null || item.code < 200 || item.code >= 300) {
                    body.onFailure(new Exception("iHeartRadio answered " + (item == null ? "nothing" : item.code)));
                    return;
                }
                // onBody also runs the consumer's own result callback, so an exception thrown
                // there is caught here too and reported as a failure of the same request.
                try {
                    body.onBody(item.body);
                } catch (Exception e) {
                    body.onFailure(e);
                }
            }

            @Override
            public void onFailure(Exception e) {
                body.onFailure(e);
            }
        };
    }

    /**
     * Null becomes "", so a missing id gives an empty path segment rather than "null". Form
     * encoding turns "a b" into "a+b". UTF-8 is a charset every Java runtime supports, so the
     * catch is not expected to run.
     */
    private static String enc(String s) {
        try {
            return URLEncoder.encode(s == null ? "" : s, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    /** The account part of a query: profileId and sessionId of the speaker's account. */
    private static String account(String uuid) {
        // A null uuid means the store's current speaker, which the store looks up as "" when no
        // device is selected.
        NIHeartRadioGetUserInfoItem info = uuid == null ? IHeartAccountStore.getInstance().getUserInfo()
                : IHeartAccountStore.getInstance().getUserInfo(uuid);
        return account(info);
    }

    private static String account(NIHeartRadioGetUserInfoItem info) {
        // Without user info both parameters are still sent, empty, so the query keeps the same
        // shape.
        return info == null ? "profileId=&sessionId=" : "profileId=" + enc(info.profileId) + "&sessionId=" + enc(info.sessionId);
    }

    /**
     * Unlike the store's helper this returns null with no device, which account(String) then
     * routes to the store's own current-speaker lookup.
     */
    private static String currentUuid() {
        return WAApplication.instance.currentDevice == null ? null : WAApplication.instance.currentDevice.uuid;
    }

    private static void get(String path, Body body) {
        HttpClient2.getAsync(BASE_URL + path, http(body));
    }

    private static void post(String path, Body body) {
        // Every POST made here carries "{}" as its body; the parameters travel in the query
        // string.
        HttpClient2.postJsonAsync(BASE_URL + path, http(body), null, "{}");
    }

    private static void delete(String path, Body body) {
        HttpClient2.deleteAsync(BASE_URL + path, http(body));
    }

    /** A request whose answer only matters as success or failure; the callback gets the response. */
    private static void send(String method, String path, final EmptyCallback callback) {
        // Wraps only the body text in a fresh OkHttpResponseItem; the server's status code is not
        // copied into it, and callers learn success from onSuccess being called.
        Body body = new Body() {
            @Override
            public void onBody(String text) {
                OkHttpResponseItem item = new OkHttpResponseItem();
                item.body = text;
                if (callback != null)
                    callback.onSuccess(item);
            }

            @Override
            public void onFailure(Throwable error) {
                // EmptyCallback.onFailure takes an Exception, so other Throwables are wrapped
                // first.
                if (callback != null)
                    callback.onFailure(error instanceof Exception ? (Exception) error : new Exception(error));
            }
        };
        // Any method other than "DELETE" is sent as POST.
        if (method.equals("DELETE"))
            delete(path, body);
        else
            post(path, body);
    }

    /**
     * Null callbacks are allowed for list calls; the result is then dropped.
     */
    private static <T> void deliver(ListCallback<T> callback, List<T> list, boolean cached) {
        if (callback != null)
            callback.onResult(list, cached);
    }

    private static void fail(ListCallback<?> callback, Throwable error) {
        if (callback != null)
            callback.onError(error);
    }

    // --- lists -------------------------------------------------------------------------------

    public static void getForYou(final String uuid, final int offset, int limit, boolean useCache, final ListCallback<ForYouContent> callback) {
        // With offset 20 the request always goes out, even when useCache is true, because only the
        // first page is cached.
        if (useCache && offset == 0 && forYou.get(uuid) != null) {
            deliver(callback, forYou.get(uuid), true);
            return;
        }
        get("/api/v3/recs/forYou?" + account(uuid) + "&offset=" + offset + "&limit=" + limit, new Body() {
            @Override
            public void onBody(String body) throws Exception {
                List<ForYouContent> list = IHeartJsonParser.parseForYouList(new JSONArray(body));
                // Later pages are delivered but not stored, so the cache keeps page zero.
                if (offset == 0)
                    forYou.put(uuid, list);
                deliver(callback, list, false);
            }

            @Override
            public void onFailure(Throwable error) {
                fail(callback, error);
            }
        });
    }

    public static List<FavoriteStation> getCachedFavoriteStations(String uuid) {
        return favorites.get(uuid);
    }

    /**
     * Takes limit before offset, the reverse of getForYou's order.
     */
    public static void getFavoriteStations(final String uuid, int limit, final int offset, boolean useCache, final ListCallback<FavoriteStation> callback) {
        if (useCache && offset == 0 && favorites.get(uuid) != null) {
            deliver(callback, favorites.get(uuid), true);
            return;
        }
        get("/api/v2/profile/favorites?" + account(uuid) + "&limit=" + limit + "&offset=" + offset, new Body() {
            @Override
            public void onBody(String body) throws Exception {
                List<FavoriteStation> list = IHeartJsonParser.parseFavoriteStations(new JSONArray(body));
                // Names are filled before the list is cached, so later cached answers carry them
                // as well.
                if (list != null)
                    for (FavoriteStation s : list)
                        ScreenNames.fill(s);
                if (offset == 0)
                    favorites.put(uuid, list);
                deliver(callback, list, false);
            }

            @Override
            public void onFailure(Throwable error) {
                fail(callback, error);
            }
        });
    }

    public static void getRecentStations(final String uuid, boolean useCache, final ListCallback<RecentStation> callback) {
        // A stored null list fails this check, so the request is repeated rather than served from
        // the cache.
        if (useCache && recents.get(uuid) != null) {
            deliver(callback, recents.get(uuid), true);
            return;
        }
        get("/api/v2/profile/recents?" + account(uuid), new Body() {
            @Override
            public void onBody(String body) throws Exception {
                List<RecentStation> list = IHeartJsonParser.parseRecentStations(new JSONArray(body));
                if (list != null)
                    for (RecentStation s : list)
                        ScreenNames.fill(s);
                recents.put(uuid, list);
                deliver(callback, list, false);
            }

            @Override
            public void onFailure(Throwable error) {
                fail(callback, error);
            }
        });
    }

    /**
     * Not cached and takes no useCache; every call asks the service again.
     */
    public static void getPerfectFor(final ListCallback<Activity2> callback) {
        get("/api/v2/activities", new Body() {
            @Override
            public void onBody(String body) throws Exception {
                List<Activity2> list = IHeartJsonParser.parseActivities(new JSONArray(body));
                if (list != null)
                    for (Activity2 a : list)
                        ScreenNames.fill(a);
                deliver(callback, list, false);
            }

            @Override
            public void onFailure(Throwable error) {
                fail(callback, error);
            }
        });
    }

    private static void getGenres(final String kind, boolean useCache, final ListCallback<Genre> callback) {
        if (useCache && genres.get(kind) != null) {
            deliver(callback, genres.get(kind), true);
            return;
        }
        get("/api/v2/" + kind + "/genres", new Body() {
            @Override
            public void onBody(String body) throws Exception {
                JSONArray array = new JSONArray(body);
                // Any kind other than "live" or "custom" is parsed as podcast genres.
                List<Genre> list = kind.equals("live") ? IHeartJsonParser.parseLiveRadioGenres(array)
                        : kind.equals("custom") ? IHeartJsonParser.parseCustomRadioGenres(array)
                        : IHeartJsonParser.parsePodcastsGenres(array);
                genres.put(kind, list);
                deliver(callback, list, false);
            }

            @Override
            public void onFailure(Throwable error) {
                fail(callback, error);
            }
        });
    }

    public static void getLiveRadioGenres(boolean useCache, ListCallback<Genre> callback) {
        getGenres("live", useCache, callback);
    }

    public static List<Genre> getCachedLiveRadioGenres() {
        return genres.get("live");
    }

    public static void getCustomRadioGenres(boolean useCache, ListCallback<Genre> callback) {
        getGenres("custom", useCache, callback);
    }

    public static List<Genre> getCachedCustomRadioGenres() {
        return genres.get("custom");
    }

    public static void getPodcastsGenres(boolean useCache, ListCallback<Genre> callback) {
        getGenres("podcast", useCache, callback);
    }

    @SuppressWarnings("unchecked")
    public static void getLiveRadioByGenre(final String genre, boolean useCache, final KeyedListCallback<IHeartRadioStation2, String> callback) {
        // The genre appears raw in the key but encoded in the URL, e.g. "Hip Hop" gives the key
        // "live:Hip Hop" and the query genre=Hip+Hop.
        final String key = "live:" + genre;
        if (useCache && lists.get(key) != null) {
            // The callback is called directly here and in the Body, so unlike the ListCallback
            // methods it must not be null.
            callback.onResult(genre, (List<IHeartRadioStation2>) lists.get(key), true);
            return;
        }
        get("/api/v2/live/stations?genre=" + enc(genre), new Body() {
            @Override
            public void onBody(String body) throws Exception {
                List<IHeartRadioStation2> list = IHeartJsonParser.parseLiveRadioList(new JSONArray(body));
                if (list != null)
                    for (IHeartRadioStation2 s : list)
                        ScreenNames.fill(s);
                lists.put(key, list);
                callback.onResult(genre, list, false);
            }

            @Override
            public void onFailure(Throwable error) {
                callback.onError(genre, error);
            }
        });
    }

    @SuppressWarnings("unchecked")
    public static void getCustomByGenre(final String genreId, boolean useCache, final KeyedListCallback<CustomRadio, String> callback) {
        // Shares the lists map with live stations; the "custom:" prefix keeps the two element
        // types apart.
        final String key = "custom:" + genreId;
        if (useCache && lists.get(key) != null) {
            callback.onResult(genreId, (List<CustomRadio>) lists.get(key), true);
            return;
        }
        get("/api/v2/custom/stations?genreId=" + enc(genreId), new Body() {
            @Override
            public void onBody(String body) throws Exception {
                List<CustomRadio> list = IHeartJsonParser.parseCustomRadioList(new JSONArray(body));
                if (list != null)
                    for (CustomRadio c : list)
                        ScreenNames.fill(c);
                lists.put(key, list);
                callback.onResult(genreId, list, false);
            }

            @Override
            public void onFailure(Throwable error) {
                callback.onError(genreId, error);
            }
        });
    }

    /** loadMore is handed back with the episodes. */
    public static void getPodcastEpisodes(String showId, int offset, int limit, final boolean loadMore, final ListCallback<Episode> callback) {
        get("/api/v2/podcast/" + enc(showId) + "/episodes?offset=" + offset + "&limit=" + limit, new Body() {
            @Override
            public void onBody(String body) throws Exception {
                List<Episode> list = IHeartJsonParser.parseEpisodeList(new JSONArray(body));
                if (list != null)
                    for (Episode e : list)
                        ScreenNames.fill(e);
                // loadMore is passed through unchanged in the cached slot.
                deliver(callback, list, loadMore);
            }

            @Override
            public void onFailure(Throwable error) {
                fail(callback, error);
            }
        });
    }

    // --- details -------------------------------------------------------------------------------

    private static <T> void detail(String path, final String id, final Map<String, T> cache, boolean useCache,
                                   final DetailCallback<T> callback, final Parse<T> parse) {
        // Shared by the detail lookups. A cached value for the id answers at once; otherwise the
        // body goes through parse, is stored under the id and is reported with cached false. A
        // parse exception reaches onError through http().
        if (useCache && cache.get(id) != null) {
            callback.onResult(id, cache.get(id), true);
            return;
        }
        get(path, new Body() {
            @Override
            public void onBody(String body) throws Exception {
                T result = parse.parse(body);
                // Empty results are cached too: an artist with no related names stores "", which
                // is non-null, so later cached calls do not ask again.
                cache.put(id, result);
                callback.onResult(id, result, false);
            }

            @Override
            public void onFailure(Throwable error) {
                callback.onError(error, id);
            }
        });
    }

    /**
     * Turns a body into a result; anything it throws becomes the request's failure.
     */
    interface Parse<T> {
        T parse(String body) throws Exception;
    }

    /** name and description of a live station. */
    public static void getLiveStation(String id, boolean useCache, DetailCallback<Map<String, String>> callback) {
        detail("/api/v2/live/stations/" + enc(id), id, liveStations, useCache, callback, new Parse<Map<String, String>>() {
            @Override
            public Map<String, String> parse(String body) throws Exception {
                // optString yields "" for a missing key, so both entries are always present in the
                // map.
                JSONObject object = new JSONObject(body);
                Map<String, String> map = new HashMap<String, String>();
                map.put("name", object.optString("name"));
                map.put("description", object.optString("description"));
                return map;
            }
        });
    }

    /** "Feat ..." line of an artist radio, from the artist's related artists. */
    public static void getArtistSublabel(String artistId, boolean useCache, DetailCallback<String> callback) {
        detail("/api/v2/artists/" + enc(artistId) + "/related", artistId, artistSublabels, useCache, callback, new Parse<String>() {
            @Override
            public String parse(String body) throws Exception {
                String label = IHeartJsonParser.joinArtistNames(new JSONArray(body));
                // joinArtistNames may return null; it is stored as "" so the cache check above
                // counts it as known.
                return label == null ? "" : label;
            }
        });
    }

    public static void getPodcastSublabel(String showId, boolean useCache, DetailCallback<String> callback) {
        detail("/api/v2/podcast/" + enc(showId), showId, podcastSublabels, useCache, callback, new Parse<String>() {
            @Override
            public String parse(String body) throws Exception {
                // A show without a description caches "".
                return new JSONObject(body).optString("description");
            }
        });
    }

    public static String getCachedArtistSublabel(String artistId) {
        return artistSublabels.get(artistId);
    }

    public static String getCachedPodcastSublabel(String showId) {
        return podcastSublabels.get(showId);
    }

    /**
     * Null until getLiveStation has fetched this id.
     */
    public static String getCachedLiveStationName(String id) {
        Map<String, String> map = liveStations.get(id);
        return map == null ? null : map.get("name");
    }

    public static String getCachedLiveStationSublabel(String id) {
        Map<String, String> map = liveStations.get(id);
        return map == null ? null : map.get("description");
    }

    // --- search --------------------------------------------------------------------------------

    private static <T> void search(final String kind, NIHeartRadioGetUserInfoItem user, final String q, int offset, int limit,
                                   final boolean append, final KeyedListCallback<T, String> callback, final Parse<List<T>> parse) {
        get("/api/v2/search/" + kind + "?" + account(user) + "&q=" + enc(q) + "&offset=" + offset + "&limit=" + limit, new Body() {
            @Override
            public void onBody(String body) throws Exception {
                // Results are never cached; the append flag is echoed in the cached slot so the
                // caller knows whether to extend the shown list.
                callback.onResult(q, parse.parse(body), append);
            }

            @Override
            public void onFailure(Throwable error) {
                callback.onError(q, error);
            }
        });
    }

    /**
     * user supplies profileId and sessionId directly rather than through the store; null sends
     * them empty.
     */
    public static void searchStations(NIHeartRadioGetUserInfoItem user, String q, int offset, int limit, boolean append,
                                      KeyedListCallback<SearchStation, String> callback) {
        search("stations", user, q, offset, limit, append, callback, new Parse<List<SearchStation>>() {
            @Override
            public List<SearchStation> parse(String body) throws Exception {
                return IHeartJsonParser.parseSearchStationList(new JSONArray(body));
            }
        });
    }

    public static void searchArtists(NIHeartRadioGetUserInfoItem user, String q, int offset, int limit, boolean append,
                                     KeyedListCallback<SearchArtist, String> callback) {
        search("artists", user, q, offset, limit, append, callback, new Parse<List<SearchArtist>>() {
            @Override
            public List<SearchArtist> parse(String body) throws Exception {
                List<SearchArtist> list = IHeartJsonParser.parseSearchArtistList(new JSONArray(body));
                if (list != null)
                    for (SearchArtist a : list)
                        ScreenNames.fill(a);
                return list;
            }
        });
    }

    public static void searchSongs(NIHeartRadioGetUserInfoItem user, String q, int offset, int limit, boolean append,
                                   KeyedListCallback<SearchSong, String> callback) {
        search("songs", user, q, offset, limit, append, callback, new Parse<List<SearchSong>>() {
            @Override
            public List<SearchSong> parse(String body) throws Exception {
                return IHeartJsonParser.parseSearchSongList(new JSONArray(body));
            }
        });
    }

    public static void searchPodcasts(NIHeartRadioGetUserInfoItem user, String q, int offset, int limit, boolean append,
                                      KeyedListCallback<SearchPodcast, String> callback) {
        search("podcasts", user, q, offset, limit, append, callback, new Parse<List<SearchPodcast>>() {
            @Override
            public List<SearchPodcast> parse(String body) throws Exception {
                List<SearchPodcast> list = IHeartJsonParser.parseSearchPodcastList(new JSONArray(body));
                if (list != null)
                    for (SearchPodcast p : list)
                        ScreenNames.fill(p);
                return list;
            }
        });
    }

    // --- station edits -------------------------------------------------------------------------

    /** Saves a live station in the profile. */
    public static void addToFavorites(String stationId, EmptyCallback callback) {
        // Always type "LR", for live stations.
        addStation("LR", stationId, callback);
    }

    /** type: "LR" live, "CR" custom, "CT" talk. */
    public static void addStation(String type, String id, EmptyCallback callback) {
        // Sent as POST with a "{}" body for the current speaker's account; e.g. type "LR" and id
        // "123" give /api/v2/profile/favorites/LR/123?profileId=...&sessionId=....
        send("POST", "/api/v2/profile/favorites/" + enc(type) + "/" + enc(id) + "?" + account(currentUuid()), callback);
    }

    public static void deleteStation(String type, String id, EmptyCallback callback) {
        // Same path as addStation; the DELETE method is what removes the favourite.
        send("DELETE", "/api/v2/profile/favorites/" + enc(type) + "/" + enc(id) + "?" + account(currentUuid()), callback);
    }

    /** Creates (or finds) the custom station of an artist; the body is its station id. */
    public static void getRadioStationId(String artistId, String trackId, String playedFrom, EmptyCallback callback) {
        // This overload is picked by passing an EmptyCallback; the answer text reaches the
        // callback as OkHttpResponseItem.body.
        send("POST", "/api/v2/custom/stations?" + account(currentUuid()) + "&artistId=" + enc(artistId), callback);
    }

    /** Stream of a custom station for a track, with the skips left (a NIHeartRadioStreamUrlItem). */
    public static void getRadioStationId(String stationId, String trackId, String playedFrom, final ResponseCallback callback) {
        get("/api/v2/custom/stations/" + enc(stationId) + "/stream?" + account(currentUuid()) + "&trackId=" + enc(trackId)
                + "&playedFrom=" + enc(playedFrom), new Body() {
            @Override
            public void onBody(String body) throws Exception {
                JSONObject object = new JSONObject(body);
                NIHeartRadioStreamUrlItem item = new NIHeartRadioStreamUrlItem();
                item.streamUrl = object.optString("streamUrl");
                // optInt gives 0 for a missing field, so an answer without skip counts reads as no
                // skips left; a missing streamUrl reads as "".
                item.daySkipsRemaining = object.optInt("daySkipsRemaining");
                item.hourSkipsRemaining = object.optInt("hourSkipsRemaining");
                callback.onSuccess(item);
            }

            @Override
            public void onFailure(Throwable error) {
                callback.onFailure(error);
            }
        });
    }

    /** Creates (or finds) the custom station of a featured station; the body is its station id. */
    public static void getFeaturedRadioStationId(String featuredId, EmptyCallback callback) {
        // Uses type "CR", the custom type.
        getFeaturedRadioStationId("CR", featuredId, callback);
    }

    public static void getFeaturedRadioStationId(String type, String featuredId, EmptyCallback callback) {
        send("POST", "/api/v2/custom/stations?" + account(currentUuid()) + "&type=" + enc(type) + "&featuredStationId=" + enc(featuredId), callback);
    }

    /** Turns explicit custom radio on ("1") or off ("0") for the speaker's account. */
    public static void addCustomStation(String uuid, String customRadio, EmptyCallback callback) {
        // uuid picks whose account is changed; null uses the current speaker.
        send("POST", "/api/v2/profile/preferences?" + account(uuid) + "&customRadio=" + enc(customRadio), callback);
    }

    // --- account -------------------------------------------------------------------------------

    /** Anonymous registration of this app (done once, on first launch). */
    public static void register(final RegisterCallback callback) {
        post("/api/v2/devices/register", new Body() {
            @Override
            public void onBody(String body) {
                IHeartRadioSignupResult result = new IHeartRadioSignupResult();
                // The answer is handed back unparsed in body.
                result.body = body;
                callback.onSuccess(result);
            }

            @Override
            public void onFailure(Throwable error) {
                callback.onFailure(error);
            }
        });
    }

    /** A new account; a refusal reports the service's message. */
    public static void createUser(String email, String password, String zipCode, String birthYear, final SignUpCallback callback) {
        JSONObject account = new JSONObject();
        try {
            account.put("email", email);
            account.put("password", password);
            account.put("zipCode", zipCode);
            account.put("birthYear", birthYear);
        } catch (Exception e) {
            // A failure while building the JSON is reported through its message and no request is
            // sent.
            callback.onFailure(e.getMessage());
            return;
        }
        // Posted directly rather than through post() so the account JSON is the body and a
        // refusal's own message can be read.
        HttpClient2.postJsonAsync(BASE_URL + "/api/v2/profile/create", new EmptyCallback() {
            @Override
            public void onSuccess(Object data) {
                OkHttpResponseItem item = (OkHttpResponseItem) data;
                if (item != null && item.code >= 200 && item.code < 300) {
                    NIHRSignUpItem result = new NIHRSignUpItem();
                    result.body = item.body;
                    callback.onSuccess(result);
                } else {
                    String message = "";
                    try {
                        // A JSON refusal gives its "message" field, or "" when it has none; a body
                        // that is not JSON falls back to the raw text, and a null item ends up as
                        // "" through the same catch.
                        message = new JSONObject(item.body).optString("message");
                    } catch (Exception e) {
                        message = item == null ? "" : item.body;
                    }
                    callback.onFailure(message);
                }
            }

            @Override
            public void onFailure(Exception e) {
                // Transport failures are reported by their exception message, which may be null.
                callback.onFailure(e.getMessage());
            }
        }, null, account.toString());
    }

    /** The service's settings for where the phone is (asked before sign-up). */
    public static void getDefaultLocationConfig(final IHeartActionHelper.UserInfoCallback callback) {
        get("/api/v2/locationConfig", new Body() {
            @Override
            public void onBody(String body) {
                // The raw body travels in msg of an otherwise empty user-info item so
                // UserInfoCallback can deliver it.
                NIHeartRadioGetUserInfoItem item = new NIHeartRadioGetUserInfoItem();
                item.msg = body;
                callback.onSuccess(item);
            }

            @Override
            public void onFailure(Throwable error) {
                callback.onFailure(error);
            }
        });
    }
}
