/*
 * Fetches search results, catalog menus, user favorites and playlist pages from a music service's
 * web API and turns the JSON replies into model items for one of three nested callback interfaces.
 * Each public method builds its URL with TidalUrlBuilder and sends it through an async HttpClient2
 * call. On success the reply body goes to a private page parser, which uses shared element parsers
 * such as parseTrackItems, parsePlaylistItems and parseMainItems. Most loaders use the
 * TidalETagCache singleton, keyed by URL: a cached body is parsed and delivered first, then the
 * request carries its ETag in If-None-Match. A 304 reply ends quietly, while any other successful
 * reply is cached and delivered, so a callback can run twice. The add and remove methods report
 * "success" for every reply that HTTP layer routes to onSuccess.
 */
package com.galsaza.action.tidal;

import com.galsaza.model.tidal.TiDalMainBaseItem;
import com.galsaza.model.tidal.TiDalPlaylistsTracksItem;
import com.galsaza.model.tidal.TiDalTracksBaseItem;
import com.galsaza.model.tidal.TidalRequestETagItem;
import com.galsaza.model.tidal.search.TiDalSearchArtistItem;
import com.galsaza.utils.okhttp.EmptyCallback;
import com.galsaza.utils.okhttp.OkHttpResponseItem;
import com.galsaza.http.DefaultHeaders;
import com.galsaza.http.HttpClient2;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Headers;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static methods and nested callback interfaces with no instance state. The only state
 * shared between calls is the TidalETagCache singleton that the cached loaders read and write.
 */
public class TidalDataLoader {
    /**
     * Searches artists and reports one page through callback. search_string, offset and limit go
     * into the URL. keystring is handed back untouched as the first argument of onTracksLoaded, so
     * a caller can tell replies apart. search_str becomes the size argument of each picture URL.
     * No ETag cache is used, so every call goes to the network.
     */
    public static void searchArtists(String search_string, final String keystring, String search_str, int offset, int limit, final TidalTracksCallback callback) {
        // Copied into a final local so the anonymous callback below can capture it; keystring and
        // callback are already final parameters.
        final String str = search_str;
        HttpClient2.getAsync(TidalUrlBuilder.searchArtistsUrl(search_string, offset, limit), new EmptyCallback(){

            @Override
            public void onSuccess(Object o) {
                // A null reply calls this anonymous class's own onFailure, so the caller sees it
                // through onError just like a transport error.
                if(o == null){
                    onFailure(new Exception("err"));
                    return;
                }
                // Only body is read from the reply object; the status code is not checked before
                // parsing here.
                OkHttpResponseItem response = (OkHttpResponseItem)o;
                if(response == null){
                    onFailure(new Exception("err"));
                    return;
                }
                // keystring and str pass through untouched, so the parser can echo the key and
                // size the pictures.
                parseArtists(response.body, keystring, str, callback);

            }

            @Override
            public void onFailure(Exception e) {
                // Null-guarded, so a caller may pass a null callback and simply fire the request.
                if(callback != null){
                    callback.onError(e);
                }
            }
        });
    }

    /**
     * Turns an artist search body into TiDalSearchArtistItem entries and reports them as one page.
     * Unlike parseTrackItems, an empty items array gives an empty list rather than null. Because
     * the try block wraps the whole loop, one element that is not a JSON object fails the entire
     * page with onError instead of skipping that element.
     */
    private static void parseArtists(String rspstr, final String keystring, String search_str,
                              final TidalTracksCallback callback ) {
        try {
            // A null body is reported as an error and stops here only when a callback is present
            // to receive it.
            if(rspstr == null && callback != null) {
                callback.onError(new Throwable("arg2 == null"));
                return;
            }
            JSONObject jsonObject = new JSONObject(rspstr);
            // totalnum is copied from totalNumberOfItems, not counted from items, so the two can
            // differ. A reply with 3 items and totalNumberOfItems 120 reports totalnum 120 with a
            // 3-entry list, and totalnum stays 0 when the key is absent.
            int totalnum = 0;
            if (jsonObject.has("totalNumberOfItems")) {
                totalnum = jsonObject.getInt("totalNumberOfItems");
            }

            // Without an items key the page is reported as onError("failed") rather than as an
            // empty result.
            if (jsonObject.has("items")) {
                JSONArray jsonItems = jsonObject.getJSONArray("items");
                int length = jsonItems.length();
                JSONObject jsonItem = null;

                TiDalTracksBaseItem tracksItem = null;
                List<TiDalTracksBaseItem> listTracks = new ArrayList<TiDalTracksBaseItem>();
                for (int i = 0; i < length; i++) {
                    jsonItem = jsonItems.getJSONObject(i);
                    // Each entry is a TiDalSearchArtistItem held through the base type, so the
                    // list matches the element type that onTracksLoaded takes.
                    tracksItem = new TiDalSearchArtistItem();


                    // Missing keys get neutral values, 0 or the empty string, so callers can read
                    // these fields without null checks.
                    if (jsonItem.has("id")) {
                        tracksItem.Singer_ID = jsonItem.getLong("id");
                    }
                    else{
                        tracksItem.Singer_ID = 0;
                    }

                    if (jsonItem.has("name")) {
                        tracksItem.artist = jsonItem.getString("name");
                    }
                    else{
                        tracksItem.artist = "";
                    }

                    if(jsonItem.has("url")) {
                        tracksItem.url = jsonItem.getString("url");
                    }
                    else{
                        tracksItem.url = "";
                    }

                    // The raw picture id is kept in cover and also turned into a full image URL
                    // with search_str as the size argument. Unlike the track parser, no blank
                    // check on search_str is made before calling imageUrl.
                    if (jsonItem.has("picture")){
                        tracksItem.cover = jsonItem.getString("picture");
                        tracksItem.albumArtURI = TidalUrlBuilder.imageUrl(tracksItem.cover, search_str);
                    }
                    else{
                        tracksItem.cover = "";
                        tracksItem.albumArtURI = "";
                    }
                    listTracks.add(tracksItem);
                }

                // All items are delivered together after the loop, so this parser either reports
                // the full page or an error, never a partial list.
                if(callback != null) {
                    callback.onTracksLoaded(keystring, totalnum, listTracks);
                }
            }
            else{
                if(callback != null) {
                    callback.onError(new Throwable("failed"));
                }
            }


        } catch (JSONException e) {
            // Parse failures reach the caller as a new Throwable carrying only the exception
            // message; the original stack trace appears only in the log.
            e.printStackTrace();
            if(callback != null) {
                callback.onError(new Throwable(e.getLocalizedMessage()));
            }
        }
    }

    /**
     * Track search with the same request flow as searchArtists: the URL comes from
     * searchTracksUrl, the body goes to parseTracksResult, and search_str becomes the cover size
     * argument.
     */
    public static void searchTracks(String search_string, final String keystring, String search_str, int offset, int limit, final TidalTracksCallback callback) {
        final String str = search_str;
        HttpClient2.getAsync(TidalUrlBuilder.searchTracksUrl(search_string, offset, limit), new EmptyCallback(){

            @Override
            public void onSuccess(Object o) {
                if(o == null){
                    onFailure(new Exception("err"));
                    return;
                }
                OkHttpResponseItem response = (OkHttpResponseItem)o;
                if(response == null){
                    onFailure(new Exception("err"));
                    return;
                }
                parseTracksResult(response.body, keystring, str, callback);

            }

            @Override
            public void onFailure(Exception e) {
                if(callback != null){
                    callback.onError(e);
                }
            }
        });
    }

    /**
     * Reads the page total and hands items to parseTrackItems. An empty items array reaches the
     * callback as a null list together with the server's total, while a missing items key is
     * reported as onError("failed").
     */
    private static void parseTracksResult(String rspstr, final String keystring, String search_str,
                              final TidalTracksCallback callback ) {
        try {
            if(rspstr == null && callback != null) {
                callback.onError(new Throwable("arg2 == null"));
                return;
            }
            JSONObject jsonObject = new JSONObject(rspstr);
            int totalnum = 0;
            if (jsonObject.has("totalNumberOfItems")) {
                totalnum = jsonObject.getInt("totalNumberOfItems");
            }

            if (jsonObject.has("items")) {
                // An element error inside parseTrackItems does not fail the page. The affected
                // item is still listed, holding the fields read before the error.
                List<TiDalTracksBaseItem> listTracks = parseTrackItems(jsonObject.getJSONArray("items"), search_str);
                if(callback != null) {
                    callback.onTracksLoaded(keystring, totalnum, listTracks);
                }
            }
            else{
                if(callback != null) {
                    callback.onError(new Throwable("failed"));
                }
            }


        } catch (JSONException e) {
            e.printStackTrace();
            if(callback != null) {
                callback.onError(new Throwable(e.getLocalizedMessage()));
            }
        }
    }

    /**
     * Album search with the same flow as searchArtists. searchAlbumsUrl builds the URL and
     * parseAlbumsResult reads the body.
     */
    public static void searchAlbums(String search_string, final String keystring, String search_str, int offset, int limit,  final TidalTracksCallback callback) {
       final String str = search_str;
        HttpClient2.getAsync(TidalUrlBuilder.searchAlbumsUrl(search_string, offset, limit), new EmptyCallback(){

            @Override
            public void onSuccess(Object o) {
                if(o == null){
                    onFailure(new Exception("err"));
                    return;
                }
                OkHttpResponseItem response = (OkHttpResponseItem)o;
                if(response == null){
                    onFailure(new Exception("err"));
                    return;
                }
                parseAlbumsResult(response.body, keystring, str, callback);

            }

            @Override
            public void onFailure(Exception e) {
                if(callback != null){
                    callback.onError(e);
                }
            }
        });
    }

    /**
     * Reports album search results. As with tracks, an empty items array yields a null list, not
     * an empty one, while a missing items key gives onError.
     */
    private static void parseAlbumsResult(String rspstr, final String keystring, String search_str,
                                          final TidalTracksCallback callback ) {
        try {
            if(rspstr == null && callback != null) {
                callback.onError(new Throwable("arg2 == null"));
                return;
            }
            JSONObject jsonObject = new JSONObject(rspstr);
            int totalnum = 0;
            if (jsonObject.has("totalNumberOfItems")) {
                totalnum = jsonObject.getInt("totalNumberOfItems");
            }

            if (jsonObject.has("items")) {
                // parseAlbumItems takes the array first and the size string second, the same order
                // as parseTrackItems.
                List<TiDalTracksBaseItem> listTracks = parseAlbumItems(jsonObject.getJSONArray("items"), search_str);

                if(callback != null) {
                    callback.onTracksLoaded(keystring, totalnum, listTracks);
                }
            }
            else{
                if(callback != null) {
                    callback.onError(new Throwable("failed"));
                }
            }


        } catch (JSONException e) {
            e.printStackTrace();
            if(callback != null) {
                callback.onError(new Throwable(e.getLocalizedMessage()));
            }
        }
    }

    /**
     * Builds one TiDalTracksBaseItem per album element, in array order. The try block sits inside
     * the loop, so a JSONException on one element stops reading that element's remaining fields
     * but still adds the item, and the loop continues with the next element.
     */
    private static List<TiDalTracksBaseItem> parseAlbumItems(JSONArray jsonItems, String search_str) {
        if(jsonItems == null) return null;
        // A null array and an empty array both return null, so callers receive null rather than an
        // empty list for an empty page.
        int length = jsonItems.length();
        if(length <= 0) return null;

        JSONObject jsonItem = null;

        TiDalTracksBaseItem tracksItem = null;
        List<TiDalTracksBaseItem> listTracks = new ArrayList<TiDalTracksBaseItem>();
        for (int i = 0; i < length; i++) {
            // Created before the try so that an item exists to be added even when reading this
            // element throws.
            tracksItem = new TiDalTracksBaseItem();
            try {
                jsonItem = jsonItems.getJSONObject(i);

                // The element's own id is stored as album_id; artist ids come from the nested
                // artist object further down.
                if (jsonItem.has("id")) {
                    tracksItem.album_id = jsonItem.getLong("id");
                }
                else{
                    tracksItem.song_id = 0;
                }

                if (jsonItem.has("description")) {
                    tracksItem.Type_Description = jsonItem.getString("description");
                }
                else{
                    tracksItem.Type_Description = "";
                }

                if (jsonItem.has("title")) {
                    tracksItem.title = jsonItem.getString("title");
                }
                else{
                    tracksItem.title = "";
                }


                // A missing duration becomes 1 rather than 0, the same default the other parsers
                // in this class use.
                if (jsonItem.has("duration")) {
                    tracksItem.duration = jsonItem.getLong("duration");
                }
                else{
                    tracksItem.duration = 1;
                }

                // Streaming flags (allowStreaming, streamReady, premiumStreamingOnly) are false
                // when absent.
                if (jsonItem.has("allowStreaming")) {
                    tracksItem.allowStreaming = jsonItem.getBoolean("allowStreaming");
                }
                else{
                    tracksItem.allowStreaming = false;
                }

                if (jsonItem.has("streamReady")) {
                    tracksItem.streamReady = jsonItem.getBoolean("streamReady");
                }
                else{
                    tracksItem.streamReady = false;
                }

                if (jsonItem.has("streamStartDate")) {
                    tracksItem.streamStartDate= jsonItem.getString("streamStartDate");
                }
                else{
                    tracksItem.streamStartDate = "";
                }

                if (jsonItem.has("premiumStreamingOnly")) {
                    tracksItem.premiumStreamingOnly = jsonItem.getBoolean("premiumStreamingOnly");
                }
                else{
                    tracksItem.premiumStreamingOnly = false;
                }

                // numberOfTracks wins over trackNumber when both exist, and the value is stored as
                // a string in track, or "0" when neither key is present. For example
                // {"numberOfTracks":"12","trackNumber":"3"} gives track "12".
                if (jsonItem.has("numberOfTracks")) {
                    tracksItem.track = jsonItem.getString("numberOfTracks");
                }
                else if(jsonItem.has("trackNumber")){
                    tracksItem.track = jsonItem.getString("trackNumber");
                }
                else{
                    tracksItem.track = "0";
                }

                if (jsonItem.has("volumeNumber")) {
                    tracksItem.volumeNumber = jsonItem.getInt("volumeNumber");
                }
                else{
                    tracksItem.volumeNumber = 0;
                }

                if (jsonItem.has("version")) {
                    tracksItem.version = jsonItem.getString("version");
                }
                else{
                    tracksItem.version = "";
                }

                if (jsonItem.has("popularity")) {
                    tracksItem.popularity = jsonItem.getInt("popularity");
                }
                else{
                    tracksItem.popularity = 0;
                }

                if (jsonItem.has("copyright")) {
                    tracksItem.copyright = jsonItem.getString("copyright");
                }
                else{
                    tracksItem.copyright = "";
                }

                if (jsonItem.has("url")) {
                    tracksItem.url = jsonItem.getString("url");
                }
                else{
                    tracksItem.url = "";
                }

                // Artist data comes from the nested artist object; without it, all three artist
                // fields are reset to 0 or the empty string.
                if (jsonItem.has("artist")) {
                    JSONObject jsonItemArtist = jsonItem.getJSONObject("artist");

                    if(jsonItemArtist.has("id")) {
                        tracksItem.Singer_ID = jsonItemArtist.getLong("id");
                    }
                    else{
                        tracksItem.Singer_ID = 0;
                    }

                    if(jsonItemArtist.has("name")) {
                        tracksItem.artist = jsonItemArtist.getString("name");
                    }
                    else{
                        tracksItem.artist = "";
                    }

                    if(jsonItemArtist.has("type")) {
                        tracksItem.typeArtist = jsonItemArtist.getString("type");
                    }
                    else{
                        tracksItem.typeArtist = "";
                    }

                }
                else{
                    tracksItem.Singer_ID = 0;
                    tracksItem.artist = "";
                    tracksItem.typeArtist = "";
                }

                // The raw cover id is always kept, but an image URL is built only when search_str
                // has non-blank text. A search_str of "   " trims to length 0, so albumArtURI
                // stays empty even though cover is set.
                if (jsonItem.has("cover")) {
                    tracksItem.cover =jsonItem.getString("cover");
                    if(search_str != null && search_str.trim().length() > 0) {
                        tracksItem.albumArtURI = TidalUrlBuilder.imageUrl(tracksItem.cover,search_str);
                    }
                    else {
                        tracksItem.albumArtURI = "";
                    }


                }
                else{
                    tracksItem.cover = "";
                    tracksItem.albumArtURI = "";
                }

            } catch (JSONException e1) {
                // The error is only logged; the partly filled item is still added on the next
                // line.
                e1.printStackTrace();
            }
            listTracks.add(tracksItem);
        }
        return listTracks;
    }

    /**
     * Requests a page of playlists for mix_id and parses it with parsePlaylistsResult. search_str
     * is the image size argument and keystring is echoed back, as in the other search methods.
     */
    public static void searchPlaylists(String mix_id, final String keystring, String search_str, int offset, int limit, final TidalTracksCallback callback) {
        final String str = search_str;
        HttpClient2.getAsync(TidalUrlBuilder.searchPlaylistsUrl(mix_id, offset, limit), new EmptyCallback(){

            @Override
            public void onSuccess(Object o) {
                if(o == null){
                    onFailure(new Exception("err"));
                    return;
                }
                OkHttpResponseItem response = (OkHttpResponseItem)o;
                if(response == null){
                    onFailure(new Exception("err"));
                    return;
                }
                parsePlaylistsResult(response.body, keystring, str, callback);

            }

            @Override
            public void onFailure(Exception e) {
                if(callback != null){
                    callback.onError(e);
                }
            }
        });
    }

    /**
     * Hands the items array to parsePlaylistItems. That method unwraps entries nested in an item
     * object and drops entries that fail to parse, so the list can be shorter than the items
     * array, while totalnum still reflects the server's count.
     */
    private static void parsePlaylistsResult(String rspstr, final String keystring, String search_str,
                                              final TidalTracksCallback callback ) {
        try {
            if(rspstr == null && callback != null) {
                callback.onError(new Throwable("arg2 == null"));
                return;
            }
            JSONObject jsonObject = new JSONObject(rspstr);
            int totalnum = 0;
            if (jsonObject.has("totalNumberOfItems")) {
                totalnum = jsonObject.getInt("totalNumberOfItems");
            }

            if (jsonObject.has("items")) {
                jsonObject.getJSONArray("items");

                // parsePlaylistItems takes the size string first and the array second, the reverse
                // of parseTrackItems and parseAlbumItems.
                List<TiDalTracksBaseItem> listTracks = parsePlaylistItems(search_str, jsonObject.getJSONArray("items"));
                if(callback != null) {
                    callback.onTracksLoaded(keystring, totalnum, listTracks);
                }
            }
            else{
                if(callback != null) {
                    callback.onError(new Throwable("failed"));
                }
            }


        } catch (JSONException e) {
            e.printStackTrace();
            if(callback != null) {
                callback.onError(new Throwable(e.getLocalizedMessage()));
            }
        }
    }

    /**
     * Loads the featured menu with ETag revalidation. The cached copy is delivered before the
     * request, and a changed 200 reply is delivered again, so onListLoaded may run twice: once
     * with cached data and once with fresh data. A 304 reply ends without a second callback, so
     * the cached delivery stands as the result.
     */
    public static void loadFeatured(final TidalListCallback callback){
        final String search_url = TidalUrlBuilder.featuredUrl();
        // The cache is keyed by the exact request URL. The entry counts as a hit only when it
        // exists and its stored searchUrl is non-empty.
        TidalRequestETagItem eTagItem = TidalETagCache.getInstance().get(search_url);
        List<HttpClient2.Header> hs = new ArrayList<>();
        // deliver the cached content first, then revalidate it with the stored ETag
        if(eTagItem != null && eTagItem.searchUrl != null && eTagItem.searchUrl.length() > 0){
            hs.add(new HttpClient2.Header("If-None-Match", eTagItem.eTag));
            // new String(byte[]) decodes with the platform default charset. That matches the
            // String.getBytes() call that stored the content, so the round trip reproduces the
            // original body on the same platform.
            String data = new String(eTagItem.content);
            // This runs on the calling thread before the request is sent, so the callback can fire
            // before loadFeatured returns.
            parseFeatured(data, callback);
        }

        // hs is empty on a cache miss, so the request then goes out without If-None-Match and the
        // server answers with a full body.
        HttpClient2.getAsync(hs, search_url, new EmptyCallback(){
            @Override
            public void onSuccess(Object o) {
                if(o == null){
                    onFailure(new Exception("err"));
                    return;
                }
                OkHttpResponseItem response = (OkHttpResponseItem)o;
                if(response == null){
                    onFailure(new Exception("err"));
                    return;
                }
                // A 304 means the server copy still matches the ETag that was sent. The cached
                // body was already delivered above, so nothing more happens and the cache entry
                // stays as it was.
                if(response.code == 304 ){
                    return;
                }
                // findETag returns "" when the reply has no ETag header. That value is stored as
                // is and sent as If-None-Match on the next call for this URL.
                String eTag = findETag(response.headers);
                // The fresh entry is put into the cache before parsing. A body that fails to parse
                // is therefore still cached and will be parsed again from cache next time.
                TidalRequestETagItem eTagItem = new TidalRequestETagItem();
                eTagItem.searchUrl = search_url;
                eTagItem.eTag =eTag;
                eTagItem.content = response.body.getBytes();
                TidalETagCache.getInstance().put(eTagItem);
                parseFeatured(response.body, callback);
            }

            @Override
            public void onFailure(Exception e) {
                if(callback != null){
                    callback.onError(e);
                }
            }
        });
    }

    /**
     * Parses a JSON array of menu entries with an empty size argument. A null body or a parse
     * error is logged and reported as onListLoaded(null); this method has no path to onError.
     */
    private static void parseFeatured(String data, TidalListCallback callback){
        List<TiDalMainBaseItem> listTracks = null;
        if(data != null) {
            try {
                listTracks = parseMainItems("", new JSONArray(data));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if(callback != null){
            callback.onListLoaded(listTracks);
        }
    }

    /**
     * Same cache-then-revalidate flow as loadFeatured for the rising menu, so its callback can
     * also fire once from cache and once from a changed reply.
     */
    public static void loadRising(final TidalListCallback callback){
        final String search_url = TidalUrlBuilder.risingUrl();
        TidalRequestETagItem eTagItem = TidalETagCache.getInstance().get(search_url);
        List<HttpClient2.Header> hs = new ArrayList<>();
        if(eTagItem != null && eTagItem.searchUrl != null && eTagItem.searchUrl.length() > 0){
            hs.add(new HttpClient2.Header("If-None-Match", eTagItem.eTag));
            String data = new String(eTagItem.content);
            parseRising(data, callback);
        }

        HttpClient2.getAsync(hs, search_url, new EmptyCallback(){
            @Override
            public void onSuccess(Object o) {
                if(o == null){
                    onFailure(new Exception("err"));
                    return;
                }
                OkHttpResponseItem response = (OkHttpResponseItem)o;
                if(response == null){
                    onFailure(new Exception("err"));
                    return;
                }
                // The ETag is read before the 304 check here; on a 304 it is simply discarded and
                // the cache keeps its old entry.
                String eTag = findETag(response.headers);
                if(response.code == 304 ){
                    return;
                }
                TidalRequestETagItem eTagItem = new TidalRequestETagItem();
                eTagItem.searchUrl = search_url;
                eTagItem.eTag =eTag;
                eTagItem.content = response.body.getBytes();
                TidalETagCache.getInstance().put(eTagItem);
                parseRising(response.body, callback);
            }

            @Override
            public void onFailure(Exception e) {
                if(callback != null){
                    callback.onError(e);
                }
            }
        });
    }

    /**
     * As with the featured menu, a parse error arrives as onListLoaded(null) without onError.
     */
    private static void parseRising(String data, TidalListCallback callback){
        List<TiDalMainBaseItem> listTracks = null;
        if(data != null) {
            try {
                listTracks = parseMainItems("", new JSONArray(data));

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if(callback != null){
            callback.onListLoaded(listTracks);
        }
    }

    /**
     * Loads mood categories with the cache-then-revalidate flow. Both the cached and the fresh
     * deliveries go through parseMoods with the caller's imageSize.
     */
    public static void loadMoods(final String imageSize, final TidalListCallback callback){
        // moodsUrl takes no argument, so every image size shares one cache entry and one ETag.
        // imageSize only changes how the entries are parsed.
        final String search_url = TidalUrlBuilder.moodsUrl();
        TidalRequestETagItem eTagItem = TidalETagCache.getInstance().get(search_url);
        List<HttpClient2.Header> hs = new ArrayList<>();
        // On a hit the stored ETag is offered for revalidation and the cached moods are parsed
        // right away with the current imageSize.
        if(eTagItem != null && eTagItem.searchUrl != null && eTagItem.searchUrl.length() > 0){
            hs.add(new HttpClient2.Header("If-None-Match", eTagItem.eTag));
            String data = new String(eTagItem.content);
            parseMoods(data, imageSize, callback);
        }

        HttpClient2.getAsync(hs, search_url, new EmptyCallback(){
            @Override
            public void onSuccess(Object o) {
                if(o == null){
                    onFailure(new Exception("err"));
                    return;
                }
                OkHttpResponseItem response = (OkHttpResponseItem)o;
                if(response == null){
                    onFailure(new Exception("err"));
                    return;
                }
                String eTag = findETag(response.headers);
                // On 304 the earlier cached delivery stands and no further callback is made.
                if(response.code == 304 ){
                    return;
                }
                String data = response.body;
                TidalRequestETagItem eTagItem = new TidalRequestETagItem();
                eTagItem.searchUrl = search_url;
                eTagItem.eTag =eTag;
                eTagItem.content = data.getBytes();
                TidalETagCache.getInstance().put(eTagItem);
                parseMoods(data, imageSize, callback);
            }

            @Override
            public void onFailure(Exception e) {
                if(callback != null){
                    callback.onError(e);
                }
            }
        });
    }

    /**
     * imageSize is forwarded as the imageUrl size argument for each entry's image.
     */
    private static void parseMoods(String data, String imageSize, TidalListCallback callback){
        // Unlike parseFeatured, a parse error here is reported through onError and returns without
        // calling onListLoaded. A null body still produces onListLoaded(null).
        List<TiDalMainBaseItem> listTracks = null;
        if(data != null) {
            try {
                listTracks = parseMainItems(imageSize, new JSONArray(data));
            } catch (JSONException e) {
                e.printStackTrace();
                if(callback != null){
                    callback.onError(e);
                }
                return;
            }
        }
        if(callback != null){
            callback.onListLoaded(listTracks);
        }
    }

    /**
     * Loads genre categories with the same flow as loadMoods; each delivery goes through
     * parseGenres with the caller's imageSize.
     */
    public static void loadGenres(final String imageSize, final TidalListCallback callback){
        // genresUrl takes no argument, so all image sizes share one cache entry. imageSize only
        // reaches the parser.
        final String search_url = TidalUrlBuilder.genresUrl();
        TidalRequestETagItem eTagItem = TidalETagCache.getInstance().get(search_url);
        List<HttpClient2.Header> hs = new ArrayList<>();
        if(eTagItem != null && eTagItem.searchUrl != null && eTagItem.searchUrl.length() > 0){
            hs.add(new HttpClient2.Header("If-None-Match", eTagItem.eTag));
            String data = new String(eTagItem.content);
            parseGenres(data, imageSize, callback);
        }

        HttpClient2.getAsync(hs, search_url, new EmptyCallback(){
            @Override
            public void onSuccess(Object o) {
                if(o == null){
                    onFailure(new Exception("err"));
                    return;
                }
                OkHttpResponseItem response = (OkHttpResponseItem)o;
                if(response == null){
                    onFailure(new Exception("err"));
                    return;
                }
                String eTag = findETag(response.headers);
                if(response.code == 304 ){
                    return;
                }
                String data = response.body;
                TidalRequestETagItem eTagItem = new TidalRequestETagItem();
                eTagItem.searchUrl = search_url;
                eTagItem.eTag =eTag;
                eTagItem.content = data.getBytes();
                TidalETagCache.getInstance().put(eTagItem);
                parseGenres(data, imageSize, callback);
            }

            @Override
            public void onFailure(Exception e) {
                if(callback != null){
                    callback.onError(e);
                }
            }
        });
    }

    /**
     * imageSize is forwarded as the imageUrl size argument for each entry's image.
     */
    private static void parseGenres(String data, String imageSize, TidalListCallback callback){
        // As in parseMoods, a parse error ends in onError only, while a null body gives
        // onListLoaded(null).
        List<TiDalMainBaseItem> listTracks = null;
        if(data != null) {
            try {
                listTracks = parseMainItems(imageSize, new JSONArray(data));
            } catch (JSONException e) {
                e.printStackTrace();
                if(callback != null){
                    callback.onError(e);
                }
                return;
            }
        }
        if(callback != null){
            callback.onListLoaded(listTracks);
        }
    }

    /**
     * Loads the discovery menu with the cache-then-revalidate flow; like the featured menu it uses
     * no caller image size.
     */
    public static void loadDiscovery(final TidalListCallback callback){
        final String search_url = TidalUrlBuilder.discoveryUrl();
        TidalRequestETagItem eTagItem = TidalETagCache.getInstance().get(search_url);
        List<HttpClient2.Header> hs = new ArrayList<>();
        if(eTagItem != null && eTagItem.searchUrl != null && eTagItem.searchUrl.length() > 0){
            hs.add(new HttpClient2.Header("If-None-Match", eTagItem.eTag));
            String data = new String(eTagItem.content);
            parseDiscovery(data, callback);
        }

        HttpClient2.getAsync(hs, search_url, new EmptyCallback(){
            @Override
            public void onSuccess(Object o) {
                if(o == null){
                    onFailure(new Exception("err"));
                    return;
                }
                OkHttpResponseItem response = (OkHttpResponseItem)o;
                if(response == null){
                    onFailure(new Exception("err"));
                    return;
                }
                String eTag = findETag(response.headers);
                if(response.code == 304 ){
                    return;
                }
                String data = response.body;
                TidalRequestETagItem eTagItem = new TidalRequestETagItem();
                eTagItem.searchUrl = search_url;
                eTagItem.eTag =eTag;
                eTagItem.content = data.getBytes();
                TidalETagCache.getInstance().put(eTagItem);
                parseDiscovery(data, callback);
            }

            @Override
            public void onFailure(Exception e) {
                if(callback != null){
                    callback.onError(e);
                }
            }
        });
    }

    /**
     * Uses an empty size argument, like the featured menu.
     */
    private static void parseDiscovery(String data, TidalListCallback callback){
        // A parse error is reported through onError and stops here, unlike parseFeatured and
        // parseRising, which report it as a null list.
        List<TiDalMainBaseItem> listTracks = null;
        if(data != null) {
            try {
                listTracks = parseMainItems("", new JSONArray(data));
            } catch (JSONException e) {
                e.printStackTrace();
                if(callback != null){
                    callback.onError(e);
                }
                return;
            }
        }
        if(callback != null){
            callback.onListLoaded(listTracks);
        }
    }

    /**
     * Turns an artist's picture id into an image URL at size "320x214". A missing picture still goes
     * through imageUrl with an empty id. A parse error is returned as onResult("") rather than
     * onError.
     */
    public static void loadArtistPictureUrl(String usr_id, final TidalStringCallback callback){
        // No ETag cache is involved: every call sends a plain GET to artistUrl(usr_id) and reports
        // the result of that one reply.
        HttpClient2.getAsync(TidalUrlBuilder.artistUrl(usr_id), new EmptyCallback(){
            @Override
            public void onSuccess(Object o) {
                if(o == null){
                    onFailure(new Exception("err"));
                    return;
                }
                OkHttpResponseItem response = (OkHttpResponseItem)o;
                if(response == null){
                    onFailure(new Exception("err"));
                    return;
                }
                // The body is parsed without looking at the status code. Any JSON object, even one
                // without picture, leads to onResult with a URL built by imageUrl.
                String data = response.body;
                try {
                    String picture = "";
                    // 将JSON的String 转换成一个JsonObject对象
                    JSONObject jsonObj = new JSONObject(data);
                    if (jsonObj.has("picture")) {
                        picture = jsonObj.getString("picture");
                    }
                    String cover = TidalUrlBuilder.imageUrl(picture, "320x214");
                    if(callback!= null){
                        callback.onResult(cover);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if(callback!=null){
                        callback.onResult("");
                    }
                }
            }

            @Override
            public void onFailure(Exception e) {
                if(callback!=null){
                    callback.onError(e);
                }
            }
        });
    }

    /**
     * Loads one page of a section with the cache-then-revalidate flow. url_str, keystring, type,
     * offset and limit all go into the URL that keys the cache. type and imageSize are what
     * parseItemsPage needs, and type is what the caller gets back in onTracksLoaded.
     */
    public static void loadSection(String url_str, String keystring, final String type, final String imageSize, int offset, int limit,final TidalTracksCallback callback) {
        final String search_url = TidalUrlBuilder.sectionUrl(url_str, keystring, type, offset, limit);
        TidalRequestETagItem eTagItem = TidalETagCache.getInstance().get(search_url);
        List<HttpClient2.Header> hs = new ArrayList<>();
        // A cached page is delivered right away through the same parser the fresh reply uses, so
        // both deliveries carry the same type key.
        if(eTagItem != null && eTagItem.searchUrl != null && eTagItem.searchUrl.length() > 0){
            hs.add(new HttpClient2.Header("If-None-Match", eTagItem.eTag));
            String data = new String(eTagItem.content);
            parseItemsPage(data, type, imageSize, callback);
        }
        HttpClient2.getAsync(hs, search_url, new EmptyCallback(){
            @Override
            public void onSuccess(Object o) {
                if(o == null){
                    onFailure(new Exception("err"));
                    return;
                }
                OkHttpResponseItem response = (OkHttpResponseItem)o;
                if(response == null){
                    onFailure(new Exception("err"));
                    return;
                }
                // 304 confirms the cached page; the earlier delivery is the result and the cache
                // is not rewritten.
                if(response.code == 304 ){
                    return;
                }
                String eTag = findETag(response.headers);
                TidalRequestETagItem eTagItem = new TidalRequestETagItem();
                eTagItem.searchUrl = search_url;
                eTagItem.eTag =eTag;
                eTagItem.content = response.body.getBytes();
                TidalETagCache.getInstance().put(eTagItem);
                parseItemsPage(response.body, type, imageSize, callback);
            }

            @Override
            public void onFailure(Exception e) {
                if(callback!=null){
                    callback.onError(e);
                }
            }
        });
    }

    /**
     * type picks the parser: exactly "playlists" uses the playlist parser, and any other value
     * uses the track parser. type is also echoed back as the keystring of onTracksLoaded. imageSize
     * is the size argument passed to TidalUrlBuilder.imageUrl for each cover. A missing items
     * array throws JSONException and is reported through onError.
     */
    private static void parseItemsPage(String data, String type, String imageSize, TidalTracksCallback callback){
        // listTracks stays null when the items array is empty. The callback still receives
        // onTracksLoaded with that null list and the page total.
        List<TiDalTracksBaseItem> listTracks = null;
        int totalnum = 0;
        try {
            // The null-body report happens only when a callback exists to receive it.
            if(data == null && callback != null) {
                callback.onError(new Throwable("arg2 == null"));
                return;
            }

            JSONObject jsonObject = new JSONObject(data);

            if (jsonObject.has("totalNumberOfItems")) {
                totalnum = jsonObject.getInt("totalNumberOfItems");

            }

            // type must not be null, since equals is called on it directly.
            if(type.equals("playlists")) {
                listTracks = parsePlaylistItems(imageSize, jsonObject.getJSONArray("items"));
            }
            else{
                listTracks = parseTrackItems(jsonObject.getJSONArray("items"), imageSize);

            }


        } catch (JSONException e) {
            e.printStackTrace();
            if(callback!=null){
                callback.onError(new Throwable(e.getLocalizedMessage()));
            }
            return;
        }

        if(callback!=null){
            callback.onTracksLoaded(type, totalnum, listTracks);
        }
    }

    /**
     * Loads a track page with the cache-then-revalidate flow. keystring, username, offset and key
     * build the URL. keystring is also echoed back as the type, usrID is the image size for
     * covers, and the page always goes through the track parser.
     */
    public static void loadSourceTracks(String keystring, final String usrID, String username,int offset, String key, TidalTracksCallback callback) {
        final String search_url = TidalUrlBuilder.trackItemsUrl(keystring, username, offset, key);
        TidalRequestETagItem eTagItem = TidalETagCache.getInstance().get(search_url);
        List<HttpClient2.Header> hs = new ArrayList<>();
        if(eTagItem != null && eTagItem.searchUrl != null && eTagItem.searchUrl.length() > 0){
            hs.add(new HttpClient2.Header("If-None-Match", eTagItem.eTag));
            String data = new String(eTagItem.content);
            parseTracksPage(data, keystring, usrID, callback);
        }
        HttpClient2.getAsync(hs, search_url, new EmptyCallback(){
            @Override
            public void onSuccess(Object o) {
                if(o == null){
                    onFailure(new Exception("err"));
                    return;
                }
                OkHttpResponseItem response = (OkHttpResponseItem)o;
                if(response == null){
                    onFailure(new Exception("err"));
                    return;
                }
                if(response.code == 304 ){
                    return;
                }
                String eTag = findETag(response.headers);
                String data = response.body;
                TidalRequestETagItem eTagItem = new TidalRequestETagItem();
                eTagItem.searchUrl = search_url;
                eTagItem.eTag =eTag;
                eTagItem.content = data.getBytes();
                TidalETagCache.getInstance().put(eTagItem);
                parseTracksPage(data, keystring, usrID, callback);
            }

            @Override
            public void onFailure(Exception e) {
                if(callback!=null){
                    callback.onError(e);
                }
            }
        });
    }

    /**
     * type is only echoed back as the keystring of onTracksLoaded. imageSize is the imageUrl size
     * argument for covers. This method always uses the track parser.
     */
    private static void parseTracksPage(String data, String type, String imageSize,  TidalTracksCallback callback){
        // Matches the track branch of parseItemsPage, with its own null-body message and no choice
        // of parser.
        List<TiDalTracksBaseItem> listTracks = null;
        int totalnum = 0;
        try {
            if(data == null && callback != null) {
                callback.onError(new Throwable("content == null"));
                return;
            }
            JSONObject jsonObject = new JSONObject(data);
            if (jsonObject.has("totalNumberOfItems")) {
                totalnum = jsonObject.getInt("totalNumberOfItems");
            }
            // getJSONArray throws when items is missing, so a page without items ends in onError
            // through the catch below.
            listTracks = parseTrackItems(jsonObject.getJSONArray("items"), imageSize);

        } catch (JSONException e) {
            e.printStackTrace();
            if(callback!=null){
                callback.onError(new Throwable(e.getLocalizedMessage()));
            }
            return;
        }

        if(callback!=null){
            callback.onTracksLoaded(type, totalnum, listTracks);
        }
    }

    /**
     * Top tracks page: keystring, username, offset and limit build the URL, usr_id is echoed as
     * the type, and usrID is the cover size. Here and in loadArtistAlbums the header list starts
     * from DefaultHeaders.create(), and If-None-Match is appended to it.
     */
    public static void loadTopTracks(String keystring, String username, final String usrID,String usr_id,int offset,int limit, TidalTracksCallback callback) {
        final String search_url = TidalUrlBuilder.topTracksUrl(keystring, username, offset, limit);
        TidalRequestETagItem eTagItem = TidalETagCache.getInstance().get(search_url);
        // The list returned by DefaultHeaders.create() must accept add, since a cache hit appends
        // If-None-Match to it.
        List<HttpClient2.Header> hs = DefaultHeaders.create();
        if(eTagItem != null && eTagItem.searchUrl != null && eTagItem.searchUrl.length() > 0){
            hs.add(new HttpClient2.Header("If-None-Match", eTagItem.eTag));
            String data = new String(eTagItem.content);
            parseTracksPage(data, usr_id, usrID, callback);
        }
        HttpClient2.getAsync(hs, search_url, new EmptyCallback(){
            @Override
            public void onSuccess(Object o) {
                if(o == null){
                    onFailure(new Exception("err"));
                    return;
                }
                OkHttpResponseItem response = (OkHttpResponseItem)o;
                if(response == null){
                    onFailure(new Exception("err"));
                    return;
                }
                if(response.code == 304 ){
                    return;
                }
                String eTag = findETag(response.headers);
                TidalRequestETagItem eTagItem = new TidalRequestETagItem();
                eTagItem.searchUrl = search_url;
                eTagItem.eTag =eTag;
                eTagItem.content = response.body.getBytes();
                TidalETagCache.getInstance().put(eTagItem);
                parseTracksPage(response.body, usr_id, usrID, callback);
            }

            @Override
            public void onFailure(Exception e) {
                if(callback!=null){
                    callback.onError(e);
                }
            }
        });
    }

    /**
     * Artist albums page. str goes into the URL and is also parseItemsPage's type, so it both
     * selects the parser (only "playlists" picks the playlist parser) and is echoed back; usrID is
     * the cover size. Album entries in the track parser have no nested album, so their top-level
     * cover is used through the fallback.
     */
    public static void loadArtistAlbums(String keystring, String username, final String usrID, String str, int offset, int limit, TidalTracksCallback callback) {
        final String search_url = TidalUrlBuilder.artistAlbumsUrl(keystring, username, str, offset, limit);
        TidalRequestETagItem eTagItem = TidalETagCache.getInstance().get(search_url);
        List<HttpClient2.Header> hs = DefaultHeaders.create();
        if(eTagItem != null && eTagItem.searchUrl != null && eTagItem.searchUrl.length() > 0){
            hs.add(new HttpClient2.Header("If-None-Match", eTagItem.eTag));
            String data = new String(eTagItem.content);
            parseItemsPage(data, str, usrID, callback);
        }
        HttpClient2.getAsync(hs, search_url, new EmptyCallback(){
            @Override
            public void onSuccess(Object o) {
                if(o == null){
                    onFailure(new Exception("err"));
                    return;
                }
                OkHttpResponseItem response = (OkHttpResponseItem)o;
                if(response == null){
                    onFailure(new Exception("err"));
                    return;
                }
                if(response.code == 304 ){
                    return;
                }
                String eTag = findETag(response.headers);
                TidalRequestETagItem eTagItem = new TidalRequestETagItem();
                eTagItem.searchUrl = search_url;
                eTagItem.eTag =eTag;
                eTagItem.content = response.body.getBytes();
                TidalETagCache.getInstance().put(eTagItem);
                parseItemsPage(response.body, str, usrID, callback);
            }

            @Override
            public void onFailure(Exception e) {
                if(callback!=null){
                    callback.onError(e);
                }
            }
        });
    }

    /**
     * Album track page: keystring, offset and key build the URL. username is the type handed to
     * parseItemsPage, so it is echoed back and also selects the parser; usrID is the cover size.
     */
    public static void loadAlbumTracks(String keystring, final String usrID, String username,int offset, String key, TidalTracksCallback callback) {
        final String search_url = TidalUrlBuilder.albumTracksUrl(keystring, offset, key);
        TidalRequestETagItem eTagItem = TidalETagCache.getInstance().get(search_url);
        List<HttpClient2.Header> hs = new ArrayList<>();
        if(eTagItem != null && eTagItem.searchUrl != null && eTagItem.searchUrl.length() > 0){
            hs.add(new HttpClient2.Header("If-None-Match", eTagItem.eTag));
            String data = new String(eTagItem.content);
            parseItemsPage(data, username, usrID, callback);
        }
        HttpClient2.getAsync(hs, search_url, new EmptyCallback(){
            @Override
            public void onSuccess(Object o) {
                if(o == null){
                    onFailure(new Exception("err"));
                    return;
                }
                OkHttpResponseItem response = (OkHttpResponseItem)o;
                if(response == null){
                    onFailure(new Exception("err"));
                    return;
                }
                if(response.code == 304 ){
                    return;
                }
                String eTag = findETag(response.headers);
                String data = response.body;
                TidalRequestETagItem eTagItem = new TidalRequestETagItem();
                eTagItem.searchUrl = search_url;
                eTagItem.eTag =eTag;
                eTagItem.content = data.getBytes();
                TidalETagCache.getInstance().put(eTagItem);
                parseItemsPage(data, username, usrID, callback);
            }

            @Override
            public void onFailure(Exception e) {
                if(callback!=null){
                    callback.onError(e);
                }
            }
        });
    }

    /**
     * Public so other code can parse playlist arrays directly. Returns null for a null or empty
     * array; otherwise a list in array order that leaves out entries which failed, so its size can
     * be smaller than the array's.
     */
    public static List<TiDalTracksBaseItem> parsePlaylistItems(String search_str, JSONArray jsonItems) {

        if(jsonItems == null) return null;
        int length = jsonItems.length();

        if(length <= 0) return null;

        JSONObject jsonItem = null;
        JSONObject jsonItemItem = null;

        TiDalTracksBaseItem tracksItem = null;
        List<TiDalTracksBaseItem> listTracks = new ArrayList<TiDalTracksBaseItem>();
        for (int i = 0; i < length; i++) {
            try {
                jsonItem = jsonItems.getJSONObject(i);
                if(jsonItem == null) continue;

                // entries may wrap the playlist in an "item" object
                if(jsonItem.has("item")) {
                    jsonItemItem = jsonItem.getJSONObject("item");
                    tracksItem = parsePlaylistItem(jsonItemItem, search_str);
                } else {
                    tracksItem = parsePlaylistItem(jsonItem, search_str);
                }
                if(tracksItem != null) {
                    listTracks.add(tracksItem);
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }

        return listTracks;
    }

    /**
     * Builds a TiDalPlaylistsTracksItem from one playlist object and returns it through the base
     * type; the casts below reach the playlist-only fields. Any JSONException discards the whole
     * item by returning null, which parsePlaylistItems then drops from its list.
     */
    private static TiDalTracksBaseItem parsePlaylistItem(JSONObject jsonItem, String search_str) {
        if(jsonItem == null) return null;
        TiDalTracksBaseItem tracksItem = new TiDalPlaylistsTracksItem();
        try {
            if (jsonItem.has("uuid")) {
                ((TiDalPlaylistsTracksItem)tracksItem).uuid = jsonItem.getString("uuid");
            } else{
                ((TiDalPlaylistsTracksItem)tracksItem).uuid = "";
            }

            if (jsonItem.has("title")) {
                tracksItem.title = jsonItem.getString("title");
            } else{
                tracksItem.title = "";
            }

            // A playlist's track count is stored as a string in the track field, or "0" when
            // absent.
            if (jsonItem.has("numberOfTracks")) {
                tracksItem.track = jsonItem.getString("numberOfTracks");
            } else{
                tracksItem.track = "0";
            }

            // Only the creator's id is read, into Singer_ID. artist and typeArtist are assigned
            // only in the no-creator branch, so with a creator they keep whatever the new object
            // holds.
            if (jsonItem.has("creator")) {
                JSONObject jsonItemCreator = jsonItem.getJSONObject("creator");

                if (jsonItemCreator.has("id")) {
                    tracksItem.Singer_ID = jsonItemCreator.getLong("id");
                } else{
                    tracksItem.Singer_ID = 0;
                }

            } else{
                tracksItem.Singer_ID = 0;
                tracksItem.artist = "";
                tracksItem.typeArtist = "";
            }

            if (jsonItem.has("description")) {
                tracksItem.Type_Description = jsonItem.getString("description");
            }
            else{
                tracksItem.Type_Description = "";
            }

            // duration defaults to 1 when absent, as in the track and album parsers.
            if (jsonItem.has("duration")) {
                tracksItem.duration = jsonItem.getLong("duration");
            } else{
                tracksItem.duration = 1;
            }

            if (jsonItem.has("lastUpdated")) {
                ((TiDalPlaylistsTracksItem)tracksItem).lastUpdated = jsonItem.getString("lastUpdated");
            } else{
                ((TiDalPlaylistsTracksItem)tracksItem).lastUpdated = "";
            }

            // created goes into the shared publish_time field, while lastUpdated stays on the
            // playlist subclass.
            if (jsonItem.has("created")) {
                tracksItem.publish_time = jsonItem.getString("created");
            } else{
                tracksItem.publish_time = "";
            }

            if (jsonItem.has("type")) {
                ((TiDalPlaylistsTracksItem)tracksItem).mtype = jsonItem.getString("type");
            } else{
                ((TiDalPlaylistsTracksItem)tracksItem).mtype = "";
            }

            if (jsonItem.has("publicPlaylist")) {
                ((TiDalPlaylistsTracksItem)tracksItem).publicPlaylist = jsonItem.getBoolean("publicPlaylist");
            } else{
                ((TiDalPlaylistsTracksItem)tracksItem).publicPlaylist = false;
            }

            if (jsonItem.has("url")) {
                tracksItem.url = jsonItem.getString("url");
            } else{
                tracksItem.url = "";
            }

            // Unlike the track parser, the image URL is built here even when search_str is blank.
            if (jsonItem.has("image")) {
                tracksItem.cover = jsonItem.getString("image");
                tracksItem.albumArtURI = TidalUrlBuilder.imageUrl(tracksItem.cover,search_str);
            } else{
                tracksItem.cover = "";
                tracksItem.albumArtURI = "";
            }

        } catch (JSONException e1) {
            e1.printStackTrace();
            // Returning null rather than a partial item is what lets parsePlaylistItems skip the
            // entry.
            return null;
        }
        return tracksItem;
    }

    /**
     * Parses track or album objects from a search or page response. Returns null for a null or
     * empty array, otherwise a list with one item per element in the same order. search_str goes
     * into the same imageUrl slot that loadArtistPictureUrl fills with "320x214".
     */
    private static List<TiDalTracksBaseItem> parseTrackItems(JSONArray jsonItems, String search_str) {
        if(jsonItems == null) return null;
        int length = jsonItems.length();
        if(length <= 0) return null;

        JSONObject jsonItem = null;

        TiDalTracksBaseItem tracksItem = null;
        List<TiDalTracksBaseItem> listTracks = new ArrayList<TiDalTracksBaseItem>();
        for (int i = 0; i < length; i++) {
            // Created before the try so a failing element is still added, holding the fields read
            // up to the error.
            tracksItem = new TiDalTracksBaseItem();
            try {
                jsonItem = jsonItems.getJSONObject(i);

            if (jsonItem.has("id")) {
                tracksItem.song_id = jsonItem.getLong("id");
                tracksItem.playUri = "ixbenix_search://" + tracksItem.song_id;
            }
            else{
                tracksItem.song_id = 0;
                tracksItem.playUri = "";
            }

            if (jsonItem.has("description")) {
                tracksItem.Type_Description = jsonItem.getString("description");
            }
            else{
                tracksItem.Type_Description = "";
            }

            if (jsonItem.has("title")) {
                tracksItem.title = jsonItem.getString("title");
            }
            else{
                tracksItem.title = "";
            }

            if (jsonItem.has("duration")) {
                tracksItem.duration = jsonItem.getLong("duration");
            }
            else{
                tracksItem.duration = 1;
            }

            if (jsonItem.has("allowStreaming")) {
                tracksItem.allowStreaming = jsonItem.getBoolean("allowStreaming");
            }
            else{
                tracksItem.allowStreaming = false;
            }

            if (jsonItem.has("streamReady")) {
                tracksItem.streamReady = jsonItem.getBoolean("streamReady");
            }
            else{
                tracksItem.streamReady = false;
            }

            if (jsonItem.has("streamStartDate")) {
                tracksItem.streamStartDate= jsonItem.getString("streamStartDate");
            }
            else{
                tracksItem.streamStartDate = "";
            }

            if (jsonItem.has("premiumStreamingOnly")) {
                tracksItem.premiumStreamingOnly = jsonItem.getBoolean("premiumStreamingOnly");
            }
            else{
                tracksItem.premiumStreamingOnly = false;
            }

            if (jsonItem.has("numberOfTracks")) {
                tracksItem.track = jsonItem.getString("numberOfTracks");
            }
            else if(jsonItem.has("trackNumber")){
                tracksItem.track = jsonItem.getString("trackNumber");
            }
            else{
                tracksItem.track = "0";
            }

            if (jsonItem.has("volumeNumber")) {
                tracksItem.volumeNumber = jsonItem.getInt("volumeNumber");
            }
            else{
                tracksItem.volumeNumber = 0;
            }

            if (jsonItem.has("version")) {
                tracksItem.version = jsonItem.getString("version");
            }
            else{
                tracksItem.version = "";
            }

            if (jsonItem.has("popularity")) {
                tracksItem.popularity = jsonItem.getInt("popularity");
            }
            else{
                tracksItem.popularity = 0;
            }

            if (jsonItem.has("copyright")) {
                tracksItem.copyright = jsonItem.getString("copyright");
            }
            else{
                tracksItem.copyright = "";
            }

            if (jsonItem.has("url")) {
                tracksItem.url = jsonItem.getString("url");
            }
            else{
                tracksItem.url = "";
            }

            // When artist is absent, the three artist fields are not assigned here, whereas
            // parseAlbumItems resets them.
            if (jsonItem.has("artist")) {
                JSONObject jsonItemArtist = jsonItem.getJSONObject("artist");

                if(jsonItemArtist.has("id")) {
                    tracksItem.Singer_ID = jsonItemArtist.getLong("id");
                }
                else{
                    tracksItem.Singer_ID = 0;
                }

                if(jsonItemArtist.has("name")) {
                    tracksItem.artist = jsonItemArtist.getString("name");
                }
                else{
                    tracksItem.artist = "";
                }

                if(jsonItemArtist.has("type")) {
                    tracksItem.typeArtist = jsonItemArtist.getString("type");
                }
                else{
                    tracksItem.typeArtist = "";
                }

            }

            // hasAlbumCover records whether the nested album supplied a cover. The element's
            // top-level cover is used only when it did not, which covers album entries that carry
            // their cover at the top level.
            boolean hasAlbumCover = false;
            if (jsonItem.has("album")) {
                JSONObject jsonItemAlbum = jsonItem.getJSONObject("album");

                // album_id is set only when the nested album has an id; otherwise it is left as
                // the new item holds it.
                if(jsonItemAlbum.has("id")) {
                    tracksItem.album_id = jsonItemAlbum.getLong("id");
                }
                if(jsonItemAlbum.has("title")) {
                    tracksItem.album = jsonItemAlbum.getString("title");
                }
                else{
                    tracksItem.album = "";
                }

                if (jsonItemAlbum.has("cover")) {
                    tracksItem.cover = jsonItemAlbum.getString("cover");
                    if(search_str != null && search_str.trim().length() > 0) {
                        tracksItem.albumArtURI = TidalUrlBuilder.imageUrl(tracksItem.cover,search_str);
                    }
                    else {
                        tracksItem.albumArtURI = "";
                    }
                    hasAlbumCover = true;

                }
                else{
                    // An album object without a cover clears these fields, and the fallback below
                    // may then refill them from the element's own cover.
                    tracksItem.cover = "";
                    tracksItem.albumArtURI = "";
                }
            }

            // without an album cover, fall back to the item's own cover
            if (!hasAlbumCover) {
                if (jsonItem.has("cover")) {
                    tracksItem.cover = jsonItem.getString("cover");
                    if(search_str != null && search_str.trim().length() > 0) {
                        tracksItem.albumArtURI = TidalUrlBuilder.imageUrl(tracksItem.cover,search_str);
                    }
                    else {
                        tracksItem.albumArtURI = "";
                    }
                }
                else{
                    tracksItem.cover = "";
                    tracksItem.albumArtURI = "";
                }
            }
            }catch (JSONException e) {
                // Only logged; the partly filled item is still added after the catch, so the list
                // keeps one entry per array element.
                e.printStackTrace();
            }

            listTracks.add(tracksItem);
        }
        return listTracks;
    }

    /**
     * Parses menu and category entries. search_str is the imageUrl size argument. Callers pass ""
     * for the featured, rising and discovery menus, and pass the image size for the moods and
     * genres lists. Returns null for a null or empty array. An entry that throws is still
     * added with the fields read so far.
     */
    private static List<TiDalMainBaseItem> parseMainItems(String search_str, JSONArray jsonItems) {
        if(jsonItems == null) return null;
        int length = jsonItems.length();
        if(length <= 0) return null;

        JSONObject jsonItem = null;

        TiDalMainBaseItem mainItem = null;
        List<TiDalMainBaseItem> listTracks = new ArrayList<TiDalMainBaseItem>();
        for (int i = 0; i < length; i++) {
            // New per entry; a JSONException leaves the remaining fields unset but the entry is
            // still added after the catch.
            mainItem = new TiDalMainBaseItem();
            try {
                jsonItem = jsonItems.getJSONObject(i);

                if (jsonItem.has("name")) {
                    mainItem.name = jsonItem.getString("name");
                }
                else{
                    mainItem.name = "";
                }

                if (jsonItem.has("path")) {
                    mainItem.path = jsonItem.getString("path");
                }
                else{
                    mainItem.path = "";
                }

                // The hasPlaylists, hasArtists, hasAlbums, hasTracks and hasVideos flags are false
                // when absent.
                if (jsonItem.has("hasPlaylists")) {
                    mainItem.hasPlaylists = jsonItem.getBoolean("hasPlaylists");
                }
                else{
                    mainItem.hasPlaylists = false;
                }

                if (jsonItem.has("hasArtists")) {
                    mainItem.hasArtists = jsonItem.getBoolean("hasArtists");
                }
                else{
                    mainItem.hasArtists = false;
                }

                if (jsonItem.has("hasAlbums")) {
                    mainItem.hasAlbums = jsonItem.getBoolean("hasAlbums");
                }
                else{
                    mainItem.hasAlbums = false;
                }

                if (jsonItem.has("hasTracks")) {
                    mainItem.hasTracks = jsonItem.getBoolean("hasTracks");
                }
                else{
                    mainItem.hasTracks = false;
                }

                if (jsonItem.has("hasVideos")) {
                    mainItem.hasVideos = jsonItem.getBoolean("hasVideos");
                }
                else{
                    mainItem.hasVideos = false;
                }

                if (jsonItem.has("image")) {
                    mainItem.image = jsonItem.getString("image");
                    // imgUrl is built for every entry that has an image, even when search_str is
                    // the empty string.
                    mainItem.imgUrl = TidalUrlBuilder.imageUrl(mainItem.image,search_str);
                }
                else{
                    mainItem.image = "";
                    mainItem.imgUrl = "";
                }

            } catch (JSONException e1) {
                e1.printStackTrace();
            }

            listTracks.add(mainItem);
        }
        return listTracks;
    }

    /**
     * Returns the value of the first header whose name equals ETag in any letter case, or "" when
     * there is none or headers is null. For example a header named etag with value W/"a1" matches
     * because "etag".toUpperCase() is "ETAG", and W/"a1" is returned.
     */
    private static String findETag(Headers header){
        String eTag = "";
        if(header != null) {
            final int value_count = header.size();
            for (int i = 0; i < value_count; i++) {
                String header_key = header.name(i);
                // Only the first match is taken; the break stops the scan.
                if (header_key.toUpperCase().equals("ETAG")) {
                    eTag = header.value(i);
                    break;
                }
            }
        }
        return eTag;
    }
    /**
     * Parses favorite artists, where each element wraps the artist in item and carries the
     * favoriting time in created. Returns null for a null or empty array. It also returns null for
     * the whole list as soon as one element throws, unlike parseTrackItems, which keeps partial
     * items.
     */
    public static List<TiDalTracksBaseItem> parseFavoriteItems(String search_str, JSONArray jsonItems) {

        if(jsonItems == null) return null;
        int length = jsonItems.length();

        if(length <= 0) return null;

        JSONObject jsonItem = null;
        JSONObject jsonItemItem = null;

        TiDalTracksBaseItem tracksItem = null;
        List<TiDalTracksBaseItem> listTracks = new ArrayList<TiDalTracksBaseItem>();
        for (int i = 0; i < length; i++) {
            tracksItem = new TiDalTracksBaseItem();
            try {
                jsonItem = jsonItems.getJSONObject(i);

                if (jsonItem.has("created")) {
                    tracksItem.publish_time = jsonItem.getString("created");
                }
                else{
                    tracksItem.publish_time = "";
                }

                if (jsonItem.has("item")) {
                    jsonItemItem = jsonItem.getJSONObject("item");
                }
                else{
                    jsonItemItem = null;
                }

                if (jsonItemItem != null) {
                    if(jsonItemItem.has("id")) {
                        tracksItem.Singer_ID = jsonItemItem.getLong("id");
                    }
                    else{
                        tracksItem.Singer_ID = 0;
                    }

                    if(jsonItemItem.has("name")) {
                        tracksItem.artist = jsonItemItem.getString("name");
                        // creator mirrors the artist name, so both fields hold the same string.
                        tracksItem.creator = tracksItem.artist;
                    }
                    else{
                        tracksItem.artist = "";
                        tracksItem.creator = "";
                    }

                    if(jsonItemItem.has("url")) {
                        tracksItem.url = jsonItemItem.getString("url");
                    }
                    else{
                        tracksItem.url = "";
                    }

                    if (jsonItemItem.has("picture")) {
                        tracksItem.cover = jsonItemItem.getString("picture");
                        // The picture URL is built even when search_str is blank.
                        tracksItem.albumArtURI = TidalUrlBuilder.imageUrl(tracksItem.cover,search_str);
                    }
                    else{
                        tracksItem.cover = "";
                        tracksItem.albumArtURI = "";
                    }

                } else{
                    // An element without item keeps its created time but has its artist fields
                    // cleared.
                    tracksItem.Singer_ID = 0;
                    tracksItem.artist = "";
                    tracksItem.creator = "";
                    tracksItem.url = "";
                    tracksItem.cover = "";
                    tracksItem.albumArtURI = "";
                }

            } catch (JSONException e1) {
                e1.printStackTrace();
                return  null;
            }
            listTracks.add(tracksItem);
        }
        return listTracks;
    }

    /**
     * Parses favorite albums from item-wrapped elements, with the same null result for an empty
     * array and the same all-or-nothing error rule as parseFavoriteItems.
     */
    public static List<TiDalTracksBaseItem> parseFavoriteAlbums(String search_str, JSONArray jsonItems) {
        if(jsonItems == null) return null;
        int length = jsonItems.length();
        if(length <= 0) return null;

        JSONObject jsonItem = null;
        JSONObject jsonItemItem = null;

        TiDalTracksBaseItem tracksItem = null;
        List<TiDalTracksBaseItem> listTracks = new ArrayList<TiDalTracksBaseItem>();
        for (int i = 0; i < length; i++) {
            tracksItem = new TiDalTracksBaseItem();
            try {
                jsonItem = jsonItems.getJSONObject(i);

                if (jsonItem.has("created")) {
                    tracksItem.publish_time = jsonItem.getString("created");
                }
                else{
                    tracksItem.publish_time = "";
                }

                if (jsonItem.has("item")) {
                    jsonItemItem = jsonItem.getJSONObject("item");
                }
                else{
                    jsonItemItem = null;
                }

                if (jsonItemItem != null) {
                    if(jsonItemItem.has("id")) {
                        tracksItem.album_id = jsonItemItem.getLong("id");
                    }
                    else{
                        tracksItem.album_id = 0;
                    }

                    if(jsonItemItem.has("title")) {
                        tracksItem.title = jsonItemItem.getString("title");
                    }
                    else{
                        tracksItem.title = "";
                    }

                    if (jsonItemItem.has("duration")) {
                        tracksItem.duration = jsonItemItem.getLong("duration");
                    }
                    else{
                        tracksItem.duration = 1;
                    }

                    if (jsonItemItem.has("streamReady")) {
                        tracksItem.streamReady = jsonItemItem.getBoolean("streamReady");
                    }
                    else{
                        tracksItem.streamReady = false;
                    }

                    if (jsonItemItem.has("streamStartDate")) {
                        tracksItem.streamStartDate= jsonItemItem.getString("streamStartDate");
                    }
                    else{
                        tracksItem.streamStartDate = "";
                    }

                    if (jsonItemItem.has("allowStreaming")) {
                        tracksItem.allowStreaming = jsonItemItem.getBoolean("allowStreaming");
                    }
                    else{
                        tracksItem.allowStreaming = false;
                    }

                    if (jsonItemItem.has("premiumStreamingOnly")) {
                        tracksItem.premiumStreamingOnly = jsonItemItem.getBoolean("premiumStreamingOnly");
                    }
                    else{
                        tracksItem.premiumStreamingOnly = false;
                    }

                    if(jsonItemItem.has("numberOfTracks")) {
                        tracksItem.track = jsonItemItem.getString("numberOfTracks");
                    }
                    else{
                        tracksItem.track = "0";
                    }

                    // Here volumeNumber receives the value of numberOfVolumes rather than a
                    // volumeNumber key.
                    if(jsonItemItem.has("numberOfVolumes")) {
                        tracksItem.volumeNumber = jsonItemItem.getInt("numberOfVolumes");
                    }
                    else{
                        tracksItem.volumeNumber = 0;
                    }

                    if(jsonItemItem.has("releaseDate")) {
                        tracksItem.releaseDate = jsonItemItem.getString("releaseDate");
                    }
                    else{
                        tracksItem.releaseDate = "";
                    }

                    if(jsonItemItem.has("copyright")) {
                        tracksItem.copyright = jsonItemItem.getString("copyright");
                    }
                    else{
                        tracksItem.copyright = "";
                    }

                    if(jsonItemItem.has("type")) {
                        tracksItem.typeAlbum = jsonItemItem.getString("type");
                    }
                    else{
                        tracksItem.typeAlbum = "";
                    }

                    if(jsonItemItem.has("version")) {
                        tracksItem.version = jsonItemItem.getString("version");
                    }
                    else{
                        tracksItem.version = "";
                    }

                    if(jsonItemItem.has("url")) {
                        tracksItem.url = jsonItemItem.getString("url");
                    }
                    else{
                        tracksItem.url = "";
                    }

                    if (jsonItemItem.has("cover")) {
                        tracksItem.cover = jsonItemItem.getString("cover");
                        tracksItem.albumArtURI = TidalUrlBuilder.imageUrl(tracksItem.cover,search_str);
                    }
                    else{
                        tracksItem.cover = "";
                        tracksItem.albumArtURI = "";
                    }

                    if (jsonItemItem.has("artist")) {
                        JSONObject jsonItemArtist = jsonItemItem.getJSONObject("artist");

                        if (jsonItemArtist.has("id")) {
                            tracksItem.Singer_ID = jsonItemArtist.getLong("id");
                        } else{
                            tracksItem.Singer_ID = 0;
                        }

                        if(jsonItemArtist.has("name")) {
                            tracksItem.artist = jsonItemArtist.getString("name");
                        }
                        else{
                            tracksItem.artist = "";
                        }

                        if(jsonItemArtist.has("type")) {
                            tracksItem.typeArtist = jsonItemArtist.getString("type");
                        }
                        else{
                            tracksItem.typeArtist = "";
                        }

                    }
                    else{
                        tracksItem.Singer_ID = 0;
                        tracksItem.artist = "";
                        tracksItem.typeArtist = "";
                    }

                } else{
                    // Without item, album_id and the display fields are cleared; Singer_ID, title
                    // and the other album fields are not assigned in this branch.
                    tracksItem.album_id = 0;
                    tracksItem.artist = "";
                    tracksItem.creator = "";
                    tracksItem.url = "";
                    tracksItem.cover = "";
                    tracksItem.albumArtURI = "";
                }

            } catch (JSONException e1) {
                e1.printStackTrace();
                return null;
            }
            listTracks.add(tracksItem);
        }

        return listTracks;
    }

    /**
     * Parses favorite tracks from item-wrapped elements, with the same null and all-or-nothing
     * error rules as parseFavoriteItems. Track fields come from item, with artist and album nested
     * under it.
     */
    public static List<TiDalTracksBaseItem> parseFavoriteTracks(String search_str, JSONArray jsonItems) {

        if(jsonItems == null) return null;
        int length = jsonItems.length();

        if(length <= 0) return null;

        JSONObject jsonItem = null;
        JSONObject jsonItemItem = null;

        TiDalTracksBaseItem tracksItem = null;
        List<TiDalTracksBaseItem> listTracks = new ArrayList<TiDalTracksBaseItem>();
        for (int i = 0; i < length; i++) {
            tracksItem = new TiDalTracksBaseItem();
            try {
                jsonItem = jsonItems.getJSONObject(i);

                if (jsonItem.has("created")) {
                    tracksItem.publish_time = jsonItem.getString("created");
                }
                else{
                    tracksItem.publish_time = "";
                }

                if (jsonItem.has("item")) {
                    jsonItemItem = jsonItem.getJSONObject("item");
                }
                else{
                    jsonItemItem = null;
                }

                // When item is absent, nothing beyond publish_time is set for this element.
                if (jsonItemItem != null) {
                    if(jsonItemItem.has("id")) {
                        tracksItem.song_id = jsonItemItem.getLong("id");
                        // Same playUri scheme as parseTrackItems, so a favorite track and a
                        // searched track with equal ids get equal playUri values.
                        tracksItem.playUri = "ixbenix_search://" + tracksItem.song_id;
                    }
                    else{
                        tracksItem.song_id = 0;
                        tracksItem.playUri = "";
                    }

                    if(jsonItemItem.has("title")) {
                        tracksItem.title = jsonItemItem.getString("title");
                    }
                    else{
                        tracksItem.title = "";
                    }

                    if (jsonItemItem.has("duration")) {
                        tracksItem.duration = jsonItemItem.getLong("duration");
                    }
                    else{
                        tracksItem.duration = 1;
                    }

                    if (jsonItemItem.has("allowStreaming")) {
                        tracksItem.allowStreaming = jsonItemItem.getBoolean("allowStreaming");
                    }
                    else{
                        tracksItem.allowStreaming = false;
                    }

                    if (jsonItemItem.has("streamReady")) {
                        tracksItem.streamReady = jsonItemItem.getBoolean("streamReady");
                    }
                    else{
                        tracksItem.streamReady = false;
                    }

                    if (jsonItemItem.has("streamStartDate")) {
                        tracksItem.streamStartDate= jsonItemItem.getString("streamStartDate");
                    }
                    else{
                        tracksItem.streamStartDate = "";
                    }

                    if (jsonItemItem.has("premiumStreamingOnly")) {
                        tracksItem.premiumStreamingOnly = jsonItemItem.getBoolean("premiumStreamingOnly");
                    }
                    else{
                        tracksItem.premiumStreamingOnly = false;
                    }

                    if(jsonItemItem.has("trackNumber")) {
                        tracksItem.track = jsonItemItem.getString("trackNumber");
                    }
                    else{
                        tracksItem.track = "0";
                    }

                    if(jsonItemItem.has("volumeNumber")) {
                        tracksItem.volumeNumber = jsonItemItem.getInt("volumeNumber");
                    }
                    else{
                        tracksItem.volumeNumber = 0;
                    }

                    if(jsonItemItem.has("version")) {
                        tracksItem.version = jsonItemItem.getString("version");
                    }
                    else{
                        tracksItem.version = "";
                    }

                    if(jsonItemItem.has("popularity")) {
                        tracksItem.popularity = jsonItemItem.getInt("popularity");
                    }
                    else{
                        tracksItem.popularity = 0;
                    }

                    if(jsonItemItem.has("copyright")) {
                        tracksItem.copyright = jsonItemItem.getString("copyright");
                    }
                    else{
                        tracksItem.copyright = "";
                    }

                    if(jsonItemItem.has("url")) {
                        tracksItem.url = jsonItemItem.getString("url");
                    }
                    else{
                        tracksItem.url = "";
                    }

                    if (jsonItemItem.has("artist")) {
                        JSONObject jsonItemArtist = jsonItemItem.getJSONObject("artist");

                        if (jsonItemArtist.has("id")) {
                            tracksItem.Singer_ID = jsonItemArtist.getLong("id");
                        } else{
                            tracksItem.Singer_ID = 0;
                        }

                        if(jsonItemArtist.has("name")) {
                            tracksItem.artist = jsonItemArtist.getString("name");
                        }
                        else{
                            tracksItem.artist = "";
                        }

                        if(jsonItemArtist.has("type")) {
                            tracksItem.typeArtist = jsonItemArtist.getString("type");
                        }
                        else{
                            tracksItem.typeArtist = "";
                        }

                    }
                    else{
                        tracksItem.Singer_ID = 0;
                        tracksItem.artist = "";
                        tracksItem.typeArtist = "";
                    }

                    if (jsonItemItem.has("album")) {
                        JSONObject jsonItemAlbum = jsonItemItem.getJSONObject("album");

                        if(jsonItemAlbum.has("id")) {
                            tracksItem.album_id = jsonItemAlbum.getLong("id");
                        }
                        else{
                            tracksItem.album_id = 0;
                        }

                        if(jsonItemAlbum.has("title")) {
                            tracksItem.album = jsonItemAlbum.getString("title");
                        }
                        else{
                            tracksItem.album = "";
                        }

                        if (jsonItemAlbum.has("cover")) {
                            tracksItem.cover = jsonItemAlbum.getString("cover");
                            // The album cover URL needs a non-blank search_str, as in
                            // parseTrackItems; otherwise albumArtURI is empty.
                            if(search_str != null && search_str.trim().length() > 0) {
                                tracksItem.albumArtURI = TidalUrlBuilder.imageUrl(tracksItem.cover,search_str);
                            }
                            else {
                                tracksItem.albumArtURI = "";
                            }


                        }
                        else{
                            tracksItem.cover = "";
                            tracksItem.albumArtURI = "";
                        }
                    }
                    else{
                        // Without album, its id, title and cover are cleared; albumArtURI is not
                        // assigned in this branch.
                        tracksItem.album_id = 0;
                        tracksItem.album = "";
                        tracksItem.cover = "";
                    }

                }

            } catch (JSONException e1) {
                // Any element error discards the whole list; the caller then receives
                // onTracksLoaded with null.
                e1.printStackTrace();
                return null;
            }
            listTracks.add(tracksItem);
        }
        return listTracks;
    }

    /**
     * Calls userFavoritesUrl with the same arguments as loadFavorites, so equal arguments read and
     * overwrite one cache entry, yet this method parses it with parseItemsPage. username is the
     * type, so only "playlists" picks the playlist parser, and str is the image size.
     */
    public static void loadFavoritePlaylists(String keystring, String username, String usrID, String str, int offset, int limit, TidalTracksCallback callback) {
        final String search_url = TidalUrlBuilder.userFavoritesUrl(keystring, username, usrID, offset, limit);
        TidalRequestETagItem eTagItem = TidalETagCache.getInstance().get(search_url);
        List<HttpClient2.Header> hs = new ArrayList<>();
        if(eTagItem != null && eTagItem.searchUrl != null && eTagItem.searchUrl.length() > 0){
            hs.add(new HttpClient2.Header("If-None-Match", eTagItem.eTag));
            String data = new String(eTagItem.content);
            parseItemsPage(data,username, str, callback);
        }
        HttpClient2.getAsync(hs, search_url, new EmptyCallback(){
            @Override
            public void onSuccess(Object o) {
                if(o == null){
                    onFailure(new Exception("err"));
                    return;
                }
                OkHttpResponseItem response = (OkHttpResponseItem)o;
                if(response == null){
                    onFailure(new Exception("err"));
                    return;
                }
                if(response.code == 304 ){
                    return;
                }
                String eTag = findETag(response.headers);
                String data = response.body;
                TidalRequestETagItem eTagItem = new TidalRequestETagItem();
                eTagItem.searchUrl = search_url;
                eTagItem.eTag =eTag;
                eTagItem.content = data.getBytes();
                TidalETagCache.getInstance().put(eTagItem);
                parseItemsPage(data,username, str, callback);
            }

            @Override
            public void onFailure(Exception e) {
                if(callback != null){
                    callback.onError(e);
                }
            }
        });
    }

    /**
     * User playlists: keystring and username build the URL and key the cache. usrID is the type
     * passed to parseItemsPage and echoed back, and str is the image size.
     */
    public static void loadUserPlaylists(String keystring, String username, String usrID, String str, TidalTracksCallback callback) {
        final String search_url = TidalUrlBuilder.userPlaylistsUrl(keystring, username);
        TidalRequestETagItem eTagItem = TidalETagCache.getInstance().get(search_url);
        List<HttpClient2.Header> hs = new ArrayList<>();
        if(eTagItem != null && eTagItem.searchUrl != null && eTagItem.searchUrl.length() > 0){
            hs.add(new HttpClient2.Header("If-None-Match", eTagItem.eTag));
            String data = new String(eTagItem.content);
            parseItemsPage(data, usrID, str, callback);
        }
        HttpClient2.getAsync(hs, search_url, new EmptyCallback(){
            @Override
            public void onSuccess(Object o) {
                if(o == null){
                    onFailure(new Exception("err"));
                    return;
                }
                OkHttpResponseItem response = (OkHttpResponseItem)o;
                if(response == null){
                    onFailure(new Exception("err"));
                    return;
                }
                if(response.code == 304 ){
                    return;
                }
                String eTag = findETag(response.headers);
                String data = response.body;
                TidalRequestETagItem eTagItem = new TidalRequestETagItem();
                eTagItem.searchUrl = search_url;
                eTagItem.eTag =eTag;
                eTagItem.content = data.getBytes();
                TidalETagCache.getInstance().put(eTagItem);
                parseItemsPage(data, usrID, str, callback);
            }

            @Override
            public void onFailure(Exception e) {
                if(callback != null){
                    callback.onError(e);
                }
            }
        });
    }


    /**
     * Favorites page with the cache-then-revalidate flow. username picks the favorites parser in
     * parseFavoritesPage, and str is the image size.
     */
    public static void loadFavorites(String keystring, String username, String usrID, String str, int offset, int limit, TidalTracksCallback callback) {
        final String search_url = TidalUrlBuilder.userFavoritesUrl(keystring, username, usrID, offset, limit);
        TidalRequestETagItem eTagItem = TidalETagCache.getInstance().get(search_url);
        List<HttpClient2.Header> hs = new ArrayList<>();
        if(eTagItem != null && eTagItem.searchUrl != null && eTagItem.searchUrl.length() > 0){
            hs.add(new HttpClient2.Header("If-None-Match", eTagItem.eTag));
            String data = new String(eTagItem.content);
            parseFavoritesPage(data, username, str, callback);
        }
        HttpClient2.getAsync(hs, search_url, new EmptyCallback(){

            @Override
            public void onSuccess(Object o) {
                if(o == null){
                    onFailure(new Exception("err"));
                    return;
                }
                OkHttpResponseItem response = (OkHttpResponseItem)o;
                if(response == null){
                    onFailure(new Exception("err"));
                    return;
                }
                if(response.code == 304 ){
                    return;
                }
                String eTag = findETag(response.headers);
                String data = response.body;
                TidalRequestETagItem eTagItem = new TidalRequestETagItem();
                eTagItem.searchUrl = search_url;
                eTagItem.eTag =eTag;
                eTagItem.content = data.getBytes();
                TidalETagCache.getInstance().put(eTagItem);
                parseFavoritesPage(data, username, str, callback);
            }

            @Override
            public void onFailure(Exception e) {
                if(callback!=null){
                    callback.onError(e);
                }
            }
        });
    }

    /**
     * keystring selects the element parser: "artists", "albums" or "tracks". Any other value
     * leaves the list null, and it is still delivered through onTracksLoaded with the total.
     */
    private static void parseFavoritesPage(String rspstr, final String keystring, String search_str,
                              final TidalTracksCallback callback ) {
        try {
            JSONObject jsonObject = new JSONObject(rspstr);
            int totalnum = 0;
            if (jsonObject.has("totalNumberOfItems")) {
                totalnum = jsonObject.getInt("totalNumberOfItems");
            }

            if (jsonObject.has("items")) {
                List<TiDalTracksBaseItem> listTracks = null;
                // keystring must not be null, since equals is called on it directly.
                if(keystring.equals("artists")){
                    listTracks = parseFavoriteItems(search_str, jsonObject.getJSONArray("items"));
                }
                else if(keystring.equals("albums")){
                    listTracks = parseFavoriteAlbums(search_str, jsonObject.getJSONArray("items"));
                }
                else if(keystring.equals("tracks")){
                    listTracks = parseFavoriteTracks(search_str,jsonObject.getJSONArray("items"));
                }

                // A null list here can also mean that one element failed, since the favorites
                // parsers return null for the whole array on any element error.
                if(callback != null) {
                    callback.onTracksLoaded(keystring, totalnum, listTracks);
                }
            }
            else{
                if(callback != null) {
                    callback.onError(new Throwable("no items failed."));
                }

            }
        } catch (JSONException e) {
            // The JSONException itself is passed to onError, rather than a new Throwable carrying
            // only its message as the other page parsers do.
            e.printStackTrace();
            if(callback != null) {
                callback.onError(e);
            }
        }

    }

    /**
     * Playlist tracks: keystring, userID, offset and key build the URL through tracksUrl, the same
     * builder fetchETag uses. usrID is echoed as the type and str is the cover size.
     */
    public static void loadPlaylistTracks(String keystring, String userID, String str, String usrID, int offset, String key, TidalTracksCallback callback) {
        final String search_url = TidalUrlBuilder.tracksUrl(keystring, userID, offset, key);
        TidalRequestETagItem eTagItem = TidalETagCache.getInstance().get(search_url);
        List<HttpClient2.Header> hs = new ArrayList<>();
        if(eTagItem != null && eTagItem.searchUrl != null && eTagItem.searchUrl.length() > 0){
            hs.add(new HttpClient2.Header("If-None-Match", eTagItem.eTag));
            String data = new String(eTagItem.content);
            parsePlaylistTracksPage(data, usrID, str, callback);
        }
        HttpClient2.getAsync(hs, search_url, new EmptyCallback(){
            @Override
            public void onSuccess(Object o) {
                if(o == null){
                    onFailure(new Exception("err"));
                    return;
                }
                OkHttpResponseItem response = (OkHttpResponseItem)o;
                if(response == null){
                    onFailure(new Exception("err"));
                    return;
                }
                if(response.code == 304 ){
                    return;
                }
                String eTag = findETag(response.headers);
                String data = response.body;
                TidalRequestETagItem eTagItem = new TidalRequestETagItem();
                eTagItem.searchUrl = search_url;
                eTagItem.eTag =eTag;
                eTagItem.content = data.getBytes();
                TidalETagCache.getInstance().put(eTagItem);
                parsePlaylistTracksPage(data, usrID, str, callback);
            }

            @Override
            public void onFailure(Exception e) {
                if(callback != null){
                    callback.onError(e);
                }
            }
        });
    }


    /**
     * Same rules as parseTracksPage: always the track parser, type echoed back, imageSize for
     * covers, and a missing items array ends in onError.
     */
    private static void parsePlaylistTracksPage(String data, String type, String imageSize, TidalTracksCallback callback){
        List<TiDalTracksBaseItem> listTracks = null;
        int totalnum = 0;
        try {
            if(data == null && callback != null) {
                callback.onError(new Throwable("arg2 == null"));
                return;
            }

            JSONObject jsonObject = new JSONObject(data);

            if (jsonObject.has("totalNumberOfItems")) {
                totalnum = jsonObject.getInt("totalNumberOfItems");

            }

            listTracks = parseTrackItems(jsonObject.getJSONArray("items"), imageSize);

        } catch (JSONException e) {
            e.printStackTrace();
            if(callback!=null){
                callback.onError(new Throwable(e.getLocalizedMessage()));
            }
            return;
        }

        if(callback!=null){
            callback.onTracksLoaded(type, totalnum, listTracks);
        }
    }

    /**
     * Sends one form field, named by idName, with id as its value. sessionId goes into the
     * URL together with userId and type. Any call routed to onSuccess is reported as
     * "success" without reading the response.
     */
    public static void addFavorite(String userId,String type, final String idName, final String id, final String sessionId, final TidalStringCallback callback) {
        String url = TidalUrlBuilder.addFavoriteUrl(userId, type, sessionId);
        List<HttpClient2.Header> basic_hs = new ArrayList<>();
        // Holds the one name/value pair that postFormAsync sends as the form field.
        basic_hs.add(new HttpClient2.Header(idName,id));
        HttpClient2.postFormAsync(url, new EmptyCallback(){
            @Override
            public void onSuccess(Object o) {
                if(callback!= null){
                    callback.onResult("success");
                }
            }

            @Override
            public void onFailure(Exception e) {
                if(callback!=null){
                    callback.onError(e);
                }
            }
        }, basic_hs);
    }

    /**
     * Sends a plain GET to tracksUrl without If-None-Match and passes the reply's ETag header to
     * onResult, or "" when there is none. Nothing is read from or written to the cache.
     */
    public static void fetchETag(String keystring, String username, int offset, String key, TidalStringCallback callback) { //获取eTag
        String url_tracks = TidalUrlBuilder.tracksUrl(keystring, username, offset, key);
        HttpClient2.getAsync(url_tracks, new EmptyCallback(){
            @Override
            public void onSuccess(Object o) {
                if(o == null){
                    onFailure(new Exception("err"));
                    return;
                }
                OkHttpResponseItem response = (OkHttpResponseItem)o;
                if(response == null){
                    onFailure(new Exception("err"));
                    return;
                }
                // On a 304 no callback is made at all, so the caller gets neither onResult nor
                // onError.
                if(response.code == 304 ){
                    return;
                }
                String eTag = findETag(response.headers);
                if(callback != null){
                    callback.onResult(eTag);
                }
            }

            @Override
            public void onFailure(Exception e) {
                if(callback != null){
                    callback.onError(e);
                }
            }
        });
    }

    /**
     * Deletes an item through the URL from deleteItemUrl(keystring, offset, key), sending eTag as
     * If-None-Match. Every reply routed to onSuccess is reported as "success".
     */
    public static void removePlaylistItem(String keystring, int offset, String key, String eTag, TidalStringCallback callback) {
        String url_tracks = TidalUrlBuilder.deleteItemUrl(keystring,offset,key);
        List<HttpClient2.Header> headers = new ArrayList<>();
        // The caller-supplied eTag goes out unchanged, including an empty string.
        headers.add(new HttpClient2.Header("If-None-Match",eTag));
        HttpClient2.deleteAsync(headers,url_tracks, new EmptyCallback(){
            @Override
            public void onSuccess(Object o) {
                if(callback != null){
                    callback.onResult("success");
                }
            }

            @Override
            public void onFailure(Exception e) {
                if(callback != null){
                    callback.onError(e);
                }
            }
        });
    }

    /**
     * Deletes a favorite through favoriteUrl(keystring, userID, key, usrID). Any reply routed to
     * onSuccess is reported as "success" without inspecting it.
     */
    public static void removeFavorite(String keystring, String userID, String key, String usrID, TidalStringCallback callback) {
        String url_tracks = TidalUrlBuilder.favoriteUrl(keystring, userID, key, usrID);
        HttpClient2.deleteAsync(url_tracks, new EmptyCallback(){
            @Override
            public void onSuccess(Object o) {
                if(callback != null){
                    callback.onResult("success");
                }
            }

            @Override
            public void onFailure(Exception e) {
                if(callback != null){
                    callback.onError(e);
                }
            }
        });
    }

    /**
     * Posts track ids to the URL from addTracksUrl. postparams holds the body fields, and pair
     * holds the If-None-Match header carrying eTag. Both lists go to postParamsAsync after the
     * callback, pair first.
     */
    public static void addTracks(String tracks, final String trackids, int index, String session_id, String eTag, final TidalStringCallback callback) {
        String url_str = TidalUrlBuilder.addTracksUrl(tracks);
        List<HttpClient2.Header> postparams = new ArrayList<HttpClient2.Header>();//添加其他参数
        postparams.add(new HttpClient2.Header("trackIds", trackids));
        // index is sent as its decimal text; 4 becomes "4".
        postparams.add(new HttpClient2.Header("toIndex", index + ""));
        postparams.add(new HttpClient2.Header("token", "TIDAL_TOKEN_PLACEHOLDER"));
        postparams.add(new HttpClient2.Header("sessionId", session_id));
        // countryCode is read from TidalUrlBuilder's static field at call time, so a change there
        // affects later calls.
        postparams.add(new HttpClient2.Header("countryCode", TidalUrlBuilder.countryCode));

        List<HttpClient2.Header> pair = new ArrayList<HttpClient2.Header>();
        // pair goes out as request headers, separate from the body fields.
        pair.add(new HttpClient2.Header("If-None-Match", eTag));

        HttpClient2.postParamsAsync(url_str, new EmptyCallback(){

            @Override
            public void onSuccess(Object o) {
                if (callback != null) {
                    callback.onResult("success");
                }
            }

            @Override
            public void onFailure(Exception e) {
                if (callback != null) {
                    callback.onError(e);
                }
            }
        }, pair, postparams);

    }

    /**
     * Receives one page: the echoed key string, the server's total (0 when absent), and a list.
     * The list can be null for an empty items array in the track, album and playlist parsers, when
     * no favorites parser matches, or when a favorites element fails.
     */
    public interface TidalTracksCallback{
        void onTracksLoaded(String keystring, int totalnum,  List<TiDalTracksBaseItem> listTracks);
        void onError(Throwable e);
    }

    /**
     * onResult receives an image URL from loadArtistPictureUrl, an ETag from fetchETag, or
     * "success" from the add and remove methods.
     */
    public interface TidalStringCallback{
        void onResult(String cover);
        void onError(Throwable e);
    }

    /**
     * Receives menu or category entries. The list is null for an empty array, for a null body, or,
     * from parseFeatured and parseRising, after a parse error.
     */
    public interface TidalListCallback{
        void onListLoaded(List<TiDalMainBaseItem> listItems);
        void onError(Throwable e);
    }


}
