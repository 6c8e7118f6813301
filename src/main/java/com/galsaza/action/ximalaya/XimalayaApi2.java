/*
 * Builds GET requests to a remote catalogue service and turns its JSON replies into model objects.
 * It covers searches for albums, tracks and zhubos, plus paged listings of an album's tracks and
 * of a zhubo's tracks or albums. Each public request method assembles a URL from HOST_URL, a path
 * and a formatted query string, hands it to HttpClient2.getAsync, and returns that URL at once.
 * The reply reaches an anonymous EmptyCallback, which parses the body with org.json, turns each
 * array element into an item through parseAlbumItem, parseTrackItem or parseZhuboItem, copies the
 * paging fields and passes an XmlySearchPageResults to the caller's ResultCallback. Transport
 * errors, missing top-level keys, unparseable bodies and blank search queries end in
 * callback.onFailure, while a single unparseable element is only skipped.
 */
package com.galsaza.action.ximalaya;

import com.galsaza.http.HttpClient2;
import com.galsaza.model.ximalaya.XmlyAlbumDetail;
import com.galsaza.model.ximalaya.XmlySearchAlbumItem;
import com.galsaza.model.ximalaya.XmlySearchPageResults;
import com.galsaza.model.ximalaya.XmlySearchTrackItem;
import com.galsaza.model.ximalaya.XmlySearchZhuboItem;
import com.galsaza.model.ximalaya.XmlySearchZhuboItemTracks;
import com.galsaza.utils.okhttp.EmptyCallback;
import com.galsaza.utils.okhttp.OkHttpResponseItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every member is static, so calls share no instance state; concurrent requests share only the
 * static strings below.
 */
public class XimalayaApi2 {
    /**
     * Public and not final, so reassigning it changes every URL built afterwards, while requests
     * already handed to HttpClient2 keep the URL they were built with.
     */
    public static String HOST_URL = "http://3rd.ximalaya.com";

    /**
     * Each path ends in a question mark so the query string can be appended directly with no
     * separator.
     */
    public static String SEARCH_ALBUMS_PATH = "/search/albums?";
    public static String SEARCH_TRACKS_PATH = "/search/tracks?";
    public static String SEARCH_ZHUBOS_PATH = "/search/zhubos?";
    /**
     * The %s is filled with the album id by String.format; id 42 gives /albums/42/tracks?, and a
     * null id is rendered as the text null.
     */
    public static String ALBUM_TRACKS_PATH = "/albums/%s/tracks?";
    /**
     * Filled with the zhubo uid the same way as ALBUM_TRACKS_PATH; ZHUBO_ALBUMS_PATH below works
     * alike.
     */
    public static String ZHUBO_TRACKS_PATH = "/zhubo/%s/tracks?";
    public static String ZHUBO_ALBUMS_PATH = "/zhubo/%s/albums?";

    /**
     * Placeholder order is uni, i_am, q, category_id, per_page, page, and buildQueryKey passes its
     * values in exactly this order; QUERY_FORMAT below is the same minus category_id.
     */
    public static String QUERY_FORMAT_WITH_CATEGORY = "uni=%s&i_am=%s&q=%s&category_id=%s&per_page=%s&page=%s";
    public static String QUERY_FORMAT = "uni=%s&i_am=%s&q=%s&per_page=%s&page=%s";
    /**
     * Unlike the two query formats, i_am comes before uni here.
     */
    public static String AUTH_FORMAT = "i_am=%s&uni=%s";
    /**
     * Concatenated once when the class is initialised, so a later reassignment of AUTH_FORMAT does
     * not change AUTH_PAGE_FORMAT.
     */
    public static String AUTH_PAGE_FORMAT = AUTH_FORMAT + "&per_page=%s&page=%s";

    /**
     * Builds the query for the three listing endpoints; perPage is passed before page to match the
     * placeholder order. Example: i_am p, uni u, page 2, perPage 20 gives
     * i_am=p&uni=u&per_page=20&page=2. No defaults are applied, so a null i_am or uni appears as
     * the text null.
     */
    public static final String buildPageParams(String i_am, String uni, int page, int perPage) {
        return String.format(AUTH_PAGE_FORMAT, i_am, uni, perPage, page);
    }

    /**
     * Returns null for a null, empty or whitespace-only q, which the search methods report as a
     * caller error; otherwise the format is chosen by whether category_id is null. Example: i_am
     * p, q jazz, category_id 3, page 2, perPage 20, uni u gives
     * uni=u&i_am=p&q=jazz&category_id=3&per_page=20&page=2, and with a null category_id the
     * category_id pair is dropped. Only the emptiness test trims q; the untrimmed value goes into
     * the string.
     */
    static final String buildQueryKey(String i_am, String q, String category_id, int page, int perPage, String uni) {
        if (q == null || q.trim().length() == 0) return null;
        // fall back to default credentials when none are given
        if (uni == null) uni = "xxx";
        if (i_am == null) i_am = "YOUR_PARTNER_ID";
        String queryKey = category_id == null ? String.format(QUERY_FORMAT, uni, i_am, q, perPage, page)
                :
                String.format(QUERY_FORMAT_WITH_CATEGORY, uni, i_am, q, category_id, perPage, page);
        return queryKey;
    }

    /**
     * Reports an IllegalArgumentException to the callback and returns null when q is blank;
     * otherwise it starts the GET and returns its URL immediately, with results delivered later
     * through callback. A null category_id searches without a category filter. A null callback is
     * allowed: the request still runs and its outcome is dropped.
     */
    public static String searchAlbums(final String i_am,
                                      String q,
                                      final String category_id,
                                      final int page,
                                      final int perPage,
                                      final String uni,
                                      final ResultCallback<XmlySearchAlbumItem> callback) {
        String queryKey = buildQueryKey(i_am, q, category_id, page, perPage, uni);
        if (queryKey == null) {
            if (callback != null) {
                callback.onFailure(new IllegalArgumentException("Query Key is null or empty"));
            }
            return null;
        }
        final String url = HOST_URL + SEARCH_ALBUMS_PATH + queryKey;

        // The internal onFailure calls inside onSuccess resolve to the override at the bottom of
        // this anonymous class, so the caller's callback sees those failures too.
        HttpClient2.getAsync(url, new EmptyCallback() {
            @Override
            public void onSuccess(Object o) {
                super.onSuccess(o);
                if (o == null) {
                    onFailure(new Exception("err"));
                    return;
                }
                OkHttpResponseItem res = (OkHttpResponseItem) o;

                if (res == null) {
                    onFailure(new Exception("err"));
                    return;
                }

                try {
                    // A body that is not a JSON object throws here and lands in the outer catch,
                    // which reports it to the caller.
                    JSONObject obj = new JSONObject(res.body);
                    // A reply without an albums key is treated as a failure rather than as an
                    // empty page.
                    if (!obj.has("albums")) {
                        onFailure(new Exception("err"));
                        return;
                    }

                    JSONArray arr = obj.getJSONArray("albums");
                    XmlySearchPageResults<XmlySearchAlbumItem> results = new XmlySearchPageResults<>();

                    JSONObject recObj;
                    XmlySearchAlbumItem item;
                    // Each element is parsed in its own try, so one element that is not an object
                    // is logged and skipped while the rest still arrive; an empty array yields an
                    // empty resultList and a success.
                    for (int i = 0; i < arr.length(); i++) {
                        try {
                            recObj = arr.getJSONObject(i);
                            item = parseAlbumItem(recObj);

                            if (item != null) {
                                results.resultList.add(item);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // Paging fields are optional, and a missing one keeps whatever value
                    // XmlySearchPageResults was created with. getInt throws on a non-numeric
                    // value, which sends the whole reply to the outer catch.
                    if (obj.has("page")) {
                        results.page = obj.getInt("page");
                    }

                    if (obj.has("per_page")) {
                        results.perPage = obj.getInt("per_page");
                    }

                    if (obj.has("total_count")) {
                        results.totalCount = obj.getInt("total_count");
                    }

                    // This call sits inside the try, so an exception thrown from the caller's
                    // onSuccess is caught below and also reported to the same callback's
                    // onFailure.
                    if (callback != null) {
                        callback.onSuccess(results);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onFailure(e);
                    }
                }
            }

            // Receives both transport failures from HttpClient2 and the local exceptions raised
            // above.
            @Override
            public void onFailure(Exception e) {
                super.onFailure(e);
                if (callback != null) {
                    callback.onFailure(e);
                }
            }
        });
        return url;
    }

    /**
     * Copies each field only when its key exists, so absent keys leave the field at the model's
     * default. Any exception from a getter discards the partly filled item and returns null
     * without logging, and callers skip null items. Used for search results, zhubo album listings
     * and the album header of an album listing.
     */
    static XmlySearchAlbumItem parseAlbumItem(JSONObject obj) {
        XmlySearchAlbumItem item = null;
        try {
            item = new XmlySearchAlbumItem();

            if (obj.has("avatar_url"))
                item.avatar_url = obj.getString("avatar_url");

            if (obj.has("category_id"))
                item.category_id = obj.getString("category_id");

            if (obj.has("category_title"))
                item.category_title = obj.getString("category_title");

            if (obj.has("cover_url_large"))
                item.cover_url_large = obj.getString("cover_url_large");

            if (obj.has("cover_url_middle"))
                item.cover_url_middle = obj.getString("cover_url_middle");

            if (obj.has("cover_url_small"))
                item.cover_url_small = obj.getString("cover_url_small");

            if (obj.has("id"))
                item.id = obj.getString("id");

            if (obj.has("intro"))
                item.intro = obj.getString("intro");

            // The only non-string field of an album item, read with getBoolean.
            if (obj.has("is_official"))
                item.is_official = obj.getBoolean("is_official");

            if (obj.has("nickname"))
                item.nickname = obj.getString("nickname");

            if (obj.has("plays_count"))
                item.plays_count = obj.getString("plays_count");

            if (obj.has("title"))
                item.title = obj.getString("title");

            if (obj.has("tracks_count"))
                item.tracks_count = obj.getString("tracks_count");

            if (obj.has("uid"))
                item.uid = obj.getString("uid");

            if (obj.has("updated_at"))
                item.updated_at = obj.getString("updated_at");

            if (obj.has("last_uptrack_at"))
                item.last_uptrack_at = obj.getString("last_uptrack_at");

            if (obj.has("tags"))
                item.tags = obj.getString("tags");

        } catch (Exception e) {
            return null;
        }


        return item;
    }

    /**
     * Follows the same key-present pattern as parseAlbumItem over the track keys, including album,
     * play URL, size and count fields; a failure prints the stack trace and yields null. Called
     * for track search results and for each entry of an album or zhubo track listing.
     */
    static XmlySearchTrackItem parseTrackItem(JSONObject obj) {
        XmlySearchTrackItem item = null;

        try {

            item = new XmlySearchTrackItem();

            if (obj.has("avatar_url"))
                item.avatar_url = obj.getString("avatar_url");

            if (obj.has("category_id"))
                item.category_id = obj.getString("category_id");

            if (obj.has("category_title"))
                item.category_title = obj.getString("category_title");

            if (obj.has("cover_url_large"))
                item.cover_url_large = obj.getString("cover_url_large");

            if (obj.has("cover_url_middle"))
                item.cover_url_middle = obj.getString("cover_url_middle");

            if (obj.has("cover_url_small"))
                item.cover_url_small = obj.getString("cover_url_small");

            if (obj.has("id"))
                item.id = obj.getString("id");

            if (obj.has("nickname"))
                item.nickname = obj.getString("nickname");

            if (obj.has("plays_count"))
                item.plays_count = obj.getString("plays_count");

            if (obj.has("title"))
                item.title = obj.getString("title");

            if (obj.has("uid"))
                item.uid = obj.getString("uid");

            // For album listings, getAlbumTracks overwrites these two fields from the enclosing
            // album whenever that album parsed.
            if (obj.has("album_id"))
                item.album_id = obj.getString("album_id");

            if (obj.has("album_title"))
                item.album_title = obj.getString("album_title");

            if (obj.has("created_at"))
                item.created_at = obj.getString("created_at");

            if (obj.has("duration"))
                item.duration = obj.getString("duration");

            if (obj.has("favorites_count"))
                item.favorites_count = obj.getString("favorites_count");

            if (obj.has("play_size_32"))
                item.play_size_32 = obj.getString("play_size_32");

            if (obj.has("play_size_64"))
                item.play_size_64 = obj.getString("play_size_64");

            if (obj.has("play_url_32"))
                item.play_url_32 = obj.getString("play_url_32");

            if (obj.has("play_url_64"))
                item.play_url_64 = obj.getString("play_url_64");

            if (obj.has("comments_count"))
                item.comments_count = obj.getString("comments_count");

            if (obj.has("favorites_count"))
                item.favorites_count = obj.getString("favorites_count");

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return item;
    }

    /**
     * Copies profile, avatar, count and category keys with the same key-present pattern; any
     * getter failure returns null without logging, and searchZhubos then skips the element.
     */
    static XmlySearchZhuboItem parseZhuboItem(JSONObject obj) {
        XmlySearchZhuboItem item = null;


        try {

            item = new XmlySearchZhuboItem();
            if (obj.has("uid"))
                item.uid = obj.getString("uid");

            if (obj.has("nickname"))
                item.nickname = obj.getString("nickname");

            if (obj.has("avatar_url_small"))
                item.avatar_url_small = obj.getString("avatar_url_small");

            if (obj.has("avatar_url_middle"))
                item.avatar_url_middle = obj.getString("avatar_url_middle");

            if (obj.has("avatar_url_large"))
                item.avatar_url_large = obj.getString("avatar_url_large");

            if (obj.has("person_describe"))
                item.person_describe = obj.getString("person_describe");

            if (obj.has("nickname"))
                item.nickname = obj.getString("nickname");

            // Counts are kept as strings, as they are for albums and tracks.
            if (obj.has("albums_count"))
                item.albums_count = obj.getString("albums_count");

            if (obj.has("ptitle"))
                item.ptitle = obj.getString("ptitle");

            if (obj.has("tracks_count"))
                item.tracks_count = obj.getString("tracks_count");

            if (obj.has("zhubo_category_id"))
                item.zhubo_category_id = obj.getString("zhubo_category_id");

            if (obj.has("zhubo_category_title"))
                item.zhubo_category_title = obj.getString("zhubo_category_title");

        } catch (Exception e) {
            return null;
        }

        return item;
    }

    /**
     * Same flow as searchAlbums, but it reads the tracks array and parses each element with
     * parseTrackItem; its onFailure override also prints the stack trace before forwarding.
     */
    public static String searchTracks(final String i_am,
                                      String q,
                                      String category_id,
                                      final int page,
                                      final int perPage,
                                      final String uni,
                                      final ResultCallback<XmlySearchTrackItem> callback) {
        String queryKey = buildQueryKey(i_am, q, category_id, page, perPage, uni);
        if (queryKey == null) {
            if (callback != null) {
                callback.onFailure(new IllegalArgumentException("Query Key is null or empty"));
            }
            return null;
        }

        final String url = (HOST_URL + SEARCH_TRACKS_PATH + queryKey);


        HttpClient2.getAsync(url, new EmptyCallback() {
            @Override
            public void onSuccess(Object o) {
                super.onSuccess(o);

                if (o == null) {
                    onFailure(new Exception("err"));
                    return;
                }
                OkHttpResponseItem res = (OkHttpResponseItem) o;

                if (res == null) {
                    onFailure(new Exception("err"));
                    return;
                }

                try {
                    JSONObject obj = new JSONObject(res.body);
                    // A missing tracks key is reported as a failure, not as an empty page.
                    if (!obj.has("tracks")) {
                        onFailure(new Exception("err"));
                        return;
                    }
                    JSONArray arr = obj.getJSONArray("tracks");

                    XmlySearchPageResults<XmlySearchTrackItem> results = new XmlySearchPageResults<>();
                    JSONObject recObj;
                    XmlySearchTrackItem item;
                    // Elements that fail to parse are dropped, so resultList can hold fewer items
                    // than the reply's array.
                    for (int i = 0; i < arr.length(); i++) {
                        try {
                            recObj = arr.getJSONObject(i);

                            item = parseTrackItem(recObj);

                            if (item != null) {
                                results.resultList.add(item);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    if (obj.has("page")) {
                        results.page = obj.getInt("page");
                    }

                    if (obj.has("per_page")) {
                        results.perPage = obj.getInt("per_page");
                    }

                    if (obj.has("total_count")) {
                        results.totalCount = obj.getInt("total_count");
                    }

                    if (callback != null) {
                        callback.onSuccess(results);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onFailure(e);
                    }
                }

            }


            @Override
            public void onFailure(Exception e) {
                super.onFailure(e);
                e.printStackTrace();
                if (callback != null) {
                    callback.onFailure(e);
                }
            }
        });

        return url;
    }

    /**
     * Passes null as category_id, so the query never carries a category; otherwise it mirrors
     * searchTracks, using the zhubos array and parseZhuboItem.
     */
    public static String searchZhubos(final String i_am,
                                      String q,
                                      final int page,
                                      final int perPage,
                                      final String uni,
                                      final ResultCallback<XmlySearchZhuboItem> callback) {

        String queryKey = buildQueryKey(i_am, q, null, page, perPage, uni);
        if (queryKey == null) {
            if (callback != null) {
                callback.onFailure(new IllegalArgumentException("Query Key is null or empty"));
            }
            return null;
        }

        // Not final, unlike url in the other methods, because the anonymous callback below never
        // reads it.
        String url = (HOST_URL + SEARCH_ZHUBOS_PATH + queryKey);


        HttpClient2.getAsync(url, new EmptyCallback() {
            @Override
            public void onSuccess(Object o) {
                super.onSuccess(o);
                if (o == null) {
                    onFailure(new Exception("err"));
                    return;
                }
                OkHttpResponseItem res = (OkHttpResponseItem) o;

                if (res == null) {
                    onFailure(new Exception("err"));
                    return;
                }

                try {
                    JSONObject obj = new JSONObject(res.body);
                    // A reply without a zhubos key fails the request instead of producing an empty
                    // page.
                    if (!obj.has("zhubos")) {
                        onFailure(new Exception("err"));
                        return;
                    }
                    JSONArray arr = obj.getJSONArray("zhubos");

                    XmlySearchPageResults<XmlySearchZhuboItem> results = new XmlySearchPageResults<>();
                    JSONObject recObj;
                    XmlySearchZhuboItem item;
                    for (int i = 0; i < arr.length(); i++) {
                        try {
                            recObj = arr.getJSONObject(i);

                            item = parseZhuboItem(recObj);

                            if (item != null) {
                                results.resultList.add(item);
                            }


                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    if (obj.has("page")) {
                        results.page = obj.getInt("page");
                    }

                    if (obj.has("per_page")) {
                        results.perPage = obj.getInt("per_page");
                    }

                    if (obj.has("total_count")) {
                        results.totalCount = obj.getInt("total_count");
                    }

                    if (callback != null) {
                        callback.onSuccess(results);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onFailure(e);
                    }
                }
            }

            @Override
            public void onFailure(Exception e) {
                super.onFailure(e);
                e.printStackTrace();
                if (callback != null) {
                    callback.onFailure(e);
                }
            }
        });

        return url;

    }


    /**
     * Requests one page of an album's tracks and delivers it as a single XmlyAlbumDetail holding
     * the album and its track list. Neither a blank-id check nor credential defaults apply here: a
     * null album_id, i_am or uni is formatted into the URL as the text null. The URL is returned
     * before the reply arrives.
     */
    public static String getAlbumTracks(final String album_id,
                                        final int page,
                                        final int perPage,
                                        final String i_am,
                                        final String uni,
                                        final ResultCallback<XmlyAlbumDetail> callback) {


        String queryPath = String.format(ALBUM_TRACKS_PATH, album_id);
        String params = buildPageParams(i_am, uni, page, perPage);
        // Example: album_id 42, page 1, perPage 20, i_am p and uni u give HOST_URL followed by
        // /albums/42/tracks?i_am=p&uni=u&per_page=20&page=1.
        String url = HOST_URL + queryPath + params;

        HttpClient2.getAsync(url, new EmptyCallback() {
            @Override
            public void onSuccess(Object o) {
                super.onSuccess(o);


                if (o == null) {
                    onFailure(new Exception("err"));
                    return;
                }
                OkHttpResponseItem res = (OkHttpResponseItem) o;

                if (res == null) {
                    onFailure(new Exception("err"));
                    return;
                }

                try {
                    JSONObject obj = new JSONObject(res.body);
                    // The track array is nested inside this album object, not at the top level of
                    // the reply.
                    if (!obj.has("album")) {
                        onFailure(new Exception("err"));
                        return;
                    }

                    JSONObject albumObj = obj.getJSONObject("album");
                    JSONArray results = null;
                    JSONObject recObj = null;

                    XmlySearchTrackItem trackItem = null;
                    XmlySearchAlbumItem album = null;

                    // Parsed before the loop so that each track can copy its album fields.
                    album = parseAlbumItem(albumObj);

                    List<XmlySearchTrackItem> trackItems = new ArrayList<>();
                    XmlySearchPageResults<XmlyAlbumDetail> result = new XmlySearchPageResults<>();
                    // A missing tracks key inside the album throws here and fails the whole reply
                    // through the outer catch, unlike the per-element errors in the loop below.
                    results = albumObj.getJSONArray("tracks");

                    for (int i = 0; i < results.length(); i++) {
                        try {
                            recObj = results.getJSONObject(i);
                            trackItem = parseTrackItem(recObj);
                            // If parseAlbumItem returned null, the tracks keep their own album
                            // fields, and the detail carries a null album.
                            if (trackItem != null) {
                                // tracks inherit the album's avatar, category and identity
                                if (album != null) {
                                    trackItem.avatar_url = album.avatar_url;
                                    trackItem.category_id = album.category_id;
                                    trackItem.category_title = album.category_title;
                                    trackItem.album_id = album.id;
                                    trackItem.album_title = album.title;
                                }

                                trackItems.add(trackItem);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // Exactly one detail goes into resultList however many tracks parsed, so an
                    // album with zero tracks still succeeds with an empty track list.
                    XmlyAlbumDetail detail = new XmlyAlbumDetail();
                    detail.setAlbum(album);
                    detail.setTracks(trackItems);
                    result.resultList.add(detail);

                    // The paging fields are read from the top-level reply, not from the album
                    // object.
                    if (obj.has("page")) {
                        result.page = obj.getInt("page");
                    }

                    if (obj.has("per_page")) {
                        result.perPage = obj.getInt("per_page");
                    }

                    if (obj.has("total_count")) {
                        result.totalCount = obj.getInt("total_count");
                    }

                    if (callback != null) {
                        callback.onSuccess(result);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onFailure(e);
                    }
                }
            }

            @Override
            public void onFailure(Exception e) {
                super.onFailure(e);
                e.printStackTrace();
                if (callback != null) {
                    callback.onFailure(e);
                }
            }
        });

        return url;

    }

    /**
     * Works like getAlbumTracks, but the tracks array sits at the top level and each track keeps
     * the album fields it was parsed with. The result is one XmlySearchZhuboItemTracks whose uid
     * is the requested zhuboUid rather than a value read from the reply. A null zhuboUid or
     * credential is formatted into the URL as the text null.
     */
    public static String getZhuboTracks(final String zhuboUid,
                                        final int page,
                                        final int perPage,
                                        final String i_am,
                                        final String uni,
                                        final ResultCallback<XmlySearchZhuboItemTracks> callback
    ) {
        String queryPath = String.format(ZHUBO_TRACKS_PATH, zhuboUid);
        String params = buildPageParams(i_am, uni, page, perPage);
        String url = HOST_URL + queryPath + params;


        HttpClient2.getAsync(url, new EmptyCallback() {
            @Override
            public void onSuccess(Object o) {
                super.onSuccess(o);

                if (o == null) {
                    onFailure(new Exception("err"));
                    return;
                }
                OkHttpResponseItem res = (OkHttpResponseItem) o;

                if (res == null) {
                    onFailure(new Exception("err"));
                    return;
                }

                try {
                    JSONObject obj = new JSONObject(res.body);
                    // Without a tracks key the reply fails; an empty array still yields one
                    // wrapper with no tracks.
                    if (!obj.has("tracks")) {
                        onFailure(new Exception("err"));
                        return;
                    }

                    JSONArray results = obj.getJSONArray("tracks");

                    JSONObject recObj = null;

                    XmlySearchTrackItem trackItem = null;

                    List<XmlySearchTrackItem> trackItems = new ArrayList<>();
                    XmlySearchPageResults<XmlySearchZhuboItemTracks> result = new XmlySearchPageResults<>();

                    for (int i = 0; i < results.length(); i++) {
                        try {
                            recObj = results.getJSONObject(i);
                            trackItem = parseTrackItem(recObj);
                            if (trackItem != null) {

                                trackItems.add(trackItem);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    XmlySearchZhuboItemTracks item = new XmlySearchZhuboItemTracks();
                    // Only uid and the track list are set on the wrapper; none of its other fields
                    // are filled from this reply.
                    item.uid = zhuboUid;
                    item.setTrackItems(trackItems);

                    result.resultList.add(item);

                    if (obj.has("page")) {
                        result.page = obj.getInt("page");
                    }

                    if (obj.has("per_page")) {
                        result.perPage = obj.getInt("per_page");
                    }

                    if (obj.has("total_count")) {
                        result.totalCount = obj.getInt("total_count");
                    }

                    if (callback != null) {
                        callback.onSuccess(result);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onFailure(e);
                    }
                }
            }

            @Override
            public void onFailure(Exception e) {
                super.onFailure(e);
                e.printStackTrace();
                if (callback != null) {
                    callback.onFailure(e);
                }
            }
        });

        return url;
    }


    /**
     * Lists a zhubo's albums and delivers XmlySearchAlbumItem pages parsed exactly as searchAlbums
     * does. Its outer catch forwards the exception without printing it, and its onFailure override
     * does not print either.
     */
    public static String getZhuboAlbums(final String zhuboUid,
                                        final int page,
                                        final int perPage,
                                        final String i_am,
                                        final String uni,
                                        final ResultCallback<XmlySearchAlbumItem> callback) {
        // The params are built before the path here, but only the concatenation below fixes the
        // order: path first, then params.
        String params = buildPageParams(i_am, uni, page, perPage);

        String queryPath = String.format(ZHUBO_ALBUMS_PATH, zhuboUid);
        final String finalUrl = HOST_URL + queryPath + params;

        HttpClient2.getAsync(finalUrl, new EmptyCallback() {
            @Override
            public void onSuccess(Object o) {
                super.onSuccess(o);
                if (o == null) {
                    onFailure(new Exception("err"));
                    return;
                }
                OkHttpResponseItem res = (OkHttpResponseItem) o;

                if (res == null) {
                    onFailure(new Exception("err"));
                    return;
                }

                try {
                    JSONObject obj = new JSONObject(res.body);
                    // A reply without an albums key fails the request rather than yielding an
                    // empty page.
                    if (!obj.has("albums")) {
                        onFailure(new Exception("err"));
                        return;
                    }

                    JSONArray arr = obj.getJSONArray("albums");
                    XmlySearchPageResults<XmlySearchAlbumItem> results = new XmlySearchPageResults<>();

                    JSONObject recObj;
                    XmlySearchAlbumItem item;
                    for (int i = 0; i < arr.length(); i++) {
                        try {
                            recObj = arr.getJSONObject(i);
                            item = parseAlbumItem(recObj);

                            if (item != null) {
                                results.resultList.add(item);
                            }


                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    if (obj.has("page")) {
                        results.page = obj.getInt("page");
                    }

                    if (obj.has("per_page")) {
                        results.perPage = obj.getInt("per_page");
                    }

                    if (obj.has("total_count")) {
                        results.totalCount = obj.getInt("total_count");
                    }

                    if (callback != null) {
                        callback.onSuccess(results);
                    }

                } catch (Exception e) {
                    if (callback != null) {
                        callback.onFailure(e);
                    }
                }
            }

            @Override
            public void onFailure(Exception e) {
                super.onFailure(e);
                if (callback != null) {
                    callback.onFailure(e);
                }
            }
        });

        return finalUrl;
    }


    /**
     * Each convenience overload calls its full form with fixed i_am and uni strings and, for the
     * searches, no category filter. They add no behaviour of their own, so a blank keyword still
     * yields an immediate onFailure and a null return.
     */
    public static String searchAlbums(String keyword, int page, int perPage, ResultCallback<XmlySearchAlbumItem> callback) {
        return searchAlbums("YOUR_PARTNER_ID", keyword, null, page, perPage, "xxx", callback);
    }

    public static String searchTracks(String keyword, int page, int perPage, ResultCallback<XmlySearchTrackItem> callback) {
        return searchTracks("YOUR_PARTNER_ID", keyword, null, page, perPage, "xxx", callback);
    }

    public static String searchZhubos(String keyword, int page, int perPage, ResultCallback<XmlySearchZhuboItem> callback) {
        return searchZhubos("YOUR_PARTNER_ID", keyword, page, perPage, "xxx", callback);
    }

    /**
     * The full getAlbumTracks takes i_am before uni after the paging values, while the search
     * forms take i_am first and uni last; each overload passes the fixed strings into the matching
     * slots.
     */
    public static String getAlbumTracks(String albumId, int page, int perPage, ResultCallback<XmlyAlbumDetail> callback) {
        return getAlbumTracks(albumId, page, perPage, "YOUR_PARTNER_ID", "xxx", callback);
    }

    public static String getZhuboTracks(String zhuboUid, int page, int perPage, ResultCallback<XmlySearchZhuboItemTracks> callback) {
        return getZhuboTracks(zhuboUid, page, perPage, "YOUR_PARTNER_ID", "xxx", callback);
    }

    /**
     * Like the other overloads, it returns the URL the full form returns.
     */
    public static String getZhuboAlbums(String zhuboUid, int page, int perPage, ResultCallback<XmlySearchAlbumItem> callback) {
        return getZhuboAlbums(zhuboUid, page, perPage, "YOUR_PARTNER_ID", "xxx", callback);
    }


}
