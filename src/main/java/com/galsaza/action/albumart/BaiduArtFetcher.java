package com.galsaza.action.albumart;

import com.galsaza.model.AlbumInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaiduArtFetcher {
    public String findPicUrl(AlbumInfo album) {
        if (album == null) {
            return null;
        }
        return findSongPic(album, searchSongId(album));
    }

    /**
     * Greedy and case-sensitive; for example, "Song (Live) [HQ]" becomes "Song  ". A null input
     * throws.
     */
    private static String stripBrackets(String s) {
        return s.replaceAll("\\(.*\\)", "").replaceAll("<.*>", "").replaceAll("\\[.*\\]", "");
    }

    private static String searchSongId(AlbumInfo album) {
        String title = stripBrackets(album.title);
        String songId = null;
        if (title == null || title.trim().length() == 0) {
            return null;
        }
        try {
            // The current time is appended as a changing query value, so each request URL differs.
            title = String.format("http://" + config.AppConfig.artSearchHost + "/v1/restserver/ting?from=webapp_music&method=baidu.ting.search.catalogSug&format=json&callback=&query=%s&_=%s", new Object[]{URLEncoder.encode(title, "utf-8"), "" + System.currentTimeMillis()});
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            title = null;
        }
        if (title == null) {
            return null;
        }
        String response = HttpHelper.fetchString(title);
        if (response == null) {
            return null;
        }
        // replace removes every occurrence, including any inside the payload; the brace check then
        // rejects bodies that are not objects.
        String body = response.replace("/**/(", "").replace(");", "");
        if (!body.startsWith("{") || !body.endsWith("}")) {
            return null;
        }
        try {
            if (!new JSONObject(body).has("song")) {
                return null;
            }
            JSONArray songs = new JSONObject(body).getJSONArray("song");
            // Both sides are upper-cased, and the match is by containment, so the album artist "A"
            // matches "A & B".
            String artists = stripBrackets(album.artist).toUpperCase();
            int i = 0;
            while (true) {
                try {
                    if (i < songs.length()) {
                        JSONObject song = (JSONObject) songs.get(i);
                        if (stripBrackets(song.getString("artistname")).toUpperCase().contains(artists)) {
                            songId = song.getString("songid");
                            break;
                        }
                        i++;
                    } else {
                        break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    return songId;
                }
            }
            return songId;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * A null response returns null without the artist fallback. pic_premium is preferred over
     * avatar_big.
     */
    private static String findSongPic(AlbumInfo album, String songId) {
        if (songId == null) {
            return searchArtistPicUrl(album);
        }
        String result = HttpHelper.fetchString(String.format("http://" + config.AppConfig.artSearchHost + "/v1/restserver/ting?from=webapp_music&method=baidu.ting.song.play&songid=%s", new Object[]{songId}));
        if (result == null) {
            return null;
        }
        String picUrl = null;
        try {
            JSONObject json = new JSONObject(result.replace("/**/(", "").replace(");", ""));
            JSONObject songInfo = json.getJSONObject("songinfo");
            if (songInfo.has("pic_premium")) {
                picUrl = songInfo.getString("pic_premium");
            } else if (songInfo.has("avatar_big")) {
                picUrl = songInfo.getString("avatar_big");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (picUrl == null) {
            return searchArtistPicUrl(album);
        }
        return picUrl;
    }

    private static String searchArtistPicUrl(AlbumInfo album) {
        String result;
        // The query upper-cases the artist, but the artist match below uses the original case.
        String artist = stripBrackets(album.artist);
        if (artist.trim().length() == 0) {
            return null;
        }
        try {
            result = String.format("http://" + config.AppConfig.artSearchHost + "/v1/restserver/ting?from=webapp_music&method=baidu.ting.search.catalogSug&format=json&callback=&query=%s&_=%s", new Object[]{URLEncoder.encode(artist.toUpperCase(), "utf-8"), "" + System.currentTimeMillis()});
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            result = null;
        }
        if (result == null) {
            return null;
        }
        String response = HttpHelper.fetchString(result);
        if (response == null) {
            return null;
        }
        String body = response.replace("/**/(", "").replace(");", "");
        if (!body.startsWith("{") || !body.endsWith("}")) {
            return null;
        }
        String artistId = null;
        try {
            if (!new JSONObject(body).has("artist")) {
                return null;
            }
            JSONArray array = new JSONObject(body).getJSONArray("artist");
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = (JSONObject) array.get(i);
                if (stripBrackets(obj.getString("artistname")).contains(artist)) {
                    artistId = obj.getString("artistid");
                    break;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            artistId = null;
        }
        String infoResponse = HttpHelper.fetchString(String.format("http://" + config.AppConfig.artSearchHost + "/v1/restserver/ting?from=webapp_music&method=baidu.ting.artist.getInfo&format=json&callback=&tinguid=%s&_=%s", new Object[]{artistId, "" + System.currentTimeMillis()}));
        if (infoResponse == null) {
            return null;
        }
        String infoBody = infoResponse.replace("/**/(", "").replace(");", "");
        if (!infoBody.startsWith("{") || !infoBody.endsWith("}")) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(infoBody);
            String picUrl = null;
            // Prefers pic_premium, then avatar_big, else null; a parse failure gives "".
            if (json.has("pic_premium")) {
                picUrl = json.getString("pic_premium");
            } else if (json.has("avatar_big")) {
                picUrl = json.getString("avatar_big");
            }
            return picUrl;
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }
}
