/*
 * Resolves a cover image URL for an album off the UI thread and hands it to a listener on the UI
 * thread. doInBackground runs resolveCover, which first searches the configured art host for a
 * song matching the album title and artist, then requests that song's play info and picks a
 * picture URL from it. If there is no song id or no picture field, it falls back to an artist
 * search followed by that artist's info. onPostExecute passes the URL, or null, to deliverResult,
 * which calls the CoverCallback if one has been set by then; every HTTP call goes through httpGet
 * and yields null on failure.
 */
package com.galsaza.action;

import android.os.AsyncTask;
import android.widget.ImageView;

import com.galsaza.model.AlbumInfo;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Type parameters: no input, no progress, and a String result that is the resolved image URL or
 * null.
 */
public class AlbumCoverFetcher extends AsyncTask<Void, Void, String> {
    ImageView imageView = null;
    AlbumInfo albumInfo = null;
    /**
     * Read on the UI thread in deliverResult, so it must be set before the task finishes; a
     * callback set afterwards is never called.
     */
    CoverCallback callback;

    public AlbumCoverFetcher(AlbumInfo albumInfo) {
        this.albumInfo = albumInfo;
    }

    @Override
    protected String doInBackground(Void... params) {
        return resolveCover(params);
    }

    @Override
    protected void onPostExecute(String result) {
        deliverResult(result);
    }

    /**
     * Returns the full response body only for HTTP 200; any other status, and any exception
     * including a 17-second connect or read timeout, yields null.
     */
    private static String httpGet(String url) {
        HttpURLConnection urlConnection = null;
        try {
            URL u = new URL(url);

            urlConnection = (HttpURLConnection) u.openConnection();

            urlConnection.setRequestMethod("GET");
            urlConnection.setDoInput(true);
            urlConnection.setConnectTimeout(17000);
            urlConnection.setReadTimeout(17000);


            urlConnection.connect();

            int code = urlConnection.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) {
                InputStream in = urlConnection.getInputStream();
                BufferedInputStream bufferedInputStream = new BufferedInputStream(in);
                byte[] buffer = new byte[1024];
                int readSize = -1;
                ByteArrayOutputStream result = new ByteArrayOutputStream();
                // read returns -1 at end of stream, so each pass copies the bytes just read, at
                // most 1024, into the accumulator.
                while ((readSize = bufferedInputStream.read(buffer)) > -1) {
                    result.write(buffer, 0, readSize);
                }
                bufferedInputStream.close();
                // Decodes the bytes with the platform default charset.
                String ret = new String(result.toByteArray());
                urlConnection.disconnect();
                return ret;

            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return null;
    }

    /**
     * Each pattern is greedy, so it removes from the first opening bracket to the last closing one
     * of that kind; "Hello (Live) [Remaster]" becomes "Hello  " with two trailing spaces, and an
     * unmatched bracket stays.
     */
    private static String stripBrackets(String album) {
        album = album.replaceAll("\\(.*\\)", "");
        album = album.replaceAll("<.*>", "");
        album = album.replaceAll("\\[.*\\]", "");
        return album;
    }

    /**
     * Returns the song id of the first search hit whose artist name, bracket-stripped and
     * upper-cased, contains the album's artist treated the same way; null when the title is blank
     * after stripping, the request fails, the response has no song array, or nothing matches. An
     * empty artist string is contained in every name, so it matches the first hit.
     */
    private static String searchSongId(AlbumInfo album) {

        String name = stripBrackets(album.title);
        if (name.trim().length() == 0) {
            return null;
        }

        String searchUrl = "http://" + config.AppConfig.artSearchHost + "/v1/restserver/ting?from=webapp_music&method=baidu.ting.search.catalogSug&format=json&callback=&query=%s&_=%s";
        try {
            // The title is URL-encoded as UTF-8 and the current time in milliseconds fills the _
            // parameter, so each request URL differs.
            searchUrl = String.format(searchUrl, URLEncoder.encode(name, "utf-8"), "" + System.currentTimeMillis());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            searchUrl = null;
        }
        if (searchUrl == null) return null;

        String searchJson = httpGet(searchUrl);
        String songId = null;
        if (searchJson == null) return null;

        try {
            JSONObject searchObj = new JSONObject(searchJson);
            if (!searchObj.has("song")) {
                return null;
            }

            JSONArray musics = new JSONObject(searchJson).getJSONArray("song");
            String artistName = stripBrackets(album.artist).toUpperCase();
            for (int i = 0; i < musics.length(); i++) {
                JSONObject jsonObject = (JSONObject) musics.get(i);
                if (stripBrackets(jsonObject.getString("artistname")).toUpperCase().contains(artistName)) {
                    songId = jsonObject.getString("songid");
                    break;
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return songId;
    }

    /**
     * With no song id this goes straight to the artist lookup; a failed play request returns null
     * without that fallback, while a missing picture field or a parse error does fall back.
     */
    private static String fetchCoverUrl(AlbumInfo album, String songId) {

        if (songId == null) {
            return fetchArtistImage(album);
        }

        String coverUrl = null;
        String playJson = httpGet(String.format("http://" + config.AppConfig.artSearchHost + "/v1/restserver/ting?from=webapp_music&method=baidu.ting.song.play&songid=%s", songId));
        if (playJson == null) return null;

        try {
            JSONObject songinfo = new JSONObject(playJson).getJSONObject("songinfo");
            // pic_premium wins over avatar_big when both are present.
            if (songinfo.has("pic_premium")) {
                coverUrl = songinfo.getString("pic_premium");
            } else if (songinfo.has("avatar_big")) {
                coverUrl = songinfo.getString("avatar_big");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (coverUrl == null) {
            return fetchArtistImage(album);
        }

        return coverUrl;
    }

    /**
     * Searches by artist name alone, upper-cased in the query but compared without a case change:
     * the first artist entry whose bracket-stripped name contains the stripped name supplies the
     * artistid for the info request, whose top-level pic_premium or avatar_big is returned.
     */
    private static String fetchArtistImage(AlbumInfo album) {
        String query = album.artist;
        query = stripBrackets(query);

        if (query.trim().length() == 0)
            return null;

        String searchUrl = "http://" + config.AppConfig.artSearchHost + "/v1/restserver/ting?from=webapp_music&method=baidu.ting.search.catalogSug&format=json&callback=&query=%s&_=%s";
        try {
            searchUrl = String.format(searchUrl, URLEncoder.encode(query.toUpperCase(), "utf-8"), "" + System.currentTimeMillis());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            searchUrl = null;
        }
        if (searchUrl == null) return null;

        String searchJson = httpGet(searchUrl);
        if (searchJson == null) return null;

        String artistId = null;
        try {
            JSONObject searchObj = new JSONObject(searchJson);
            if (!searchObj.has("artist")) {
                return null;
            }

            JSONArray musics = new JSONObject(searchJson).getJSONArray("artist");
            for (int i = 0; i < musics.length(); i++) {
                JSONObject jsonObject = (JSONObject) musics.get(i);
                if (stripBrackets(jsonObject.getString("artistname")).contains(query)) {
                    artistId = jsonObject.getString("artistid");
                    break;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String searchArtistImageTemplate = "http://" + config.AppConfig.artSearchHost + "/v1/restserver/ting?from=webapp_music&method=baidu.ting.artist.getInfo&format=json&callback=&tinguid=%s&_=%s";

        String url = String.format(searchArtistImageTemplate, artistId, "" + System.currentTimeMillis());
        String songInfo = httpGet(url);
        if (songInfo == null) return null;
        String coverUrl = null;
        try {
            JSONObject jsonObject = new JSONObject(songInfo);
            if (jsonObject.has("pic_premium")) {
                coverUrl = jsonObject.getString("pic_premium");
            } else if (jsonObject.has("avatar_big")) {
                coverUrl = jsonObject.getString("avatar_big");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return coverUrl;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    /**
     * Runs on the background thread; the two lookups run in sequence because the play request
     * needs the id found by the search.
     */
    protected String resolveCover(Void... params) {
        String songId = searchSongId(albumInfo);
        return fetchCoverUrl(albumInfo, songId);
    }

    /**
     * Runs on the UI thread via onPostExecute, so the callback may touch views directly.
     */
    protected void deliverResult(String url) {
        super.onPostExecute(url);

        if (callback != null) {
            callback.onCoverResolved(url);
        }
    }

    public void setCallback(CoverCallback callback) {
        this.callback = callback;
    }

    public interface CoverCallback {
        void onCoverResolved(String url);
    }
}
