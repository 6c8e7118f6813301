/*
 * Looks up a cover picture URL from JSON endpoints, first by the info's album_id and then by its
 * Singer_ID. Each answer is accepted only when its returned albumId, or its singer name, matches
 * the info. Errors yield null.
 */
package com.galsaza.action.albumart;

import android.text.TextUtils;

import com.galsaza.model.AlbumInfo;

import org.json.JSONObject;

public class DongtingArtFetcher {
    static String picUrlTemplate = "http://lp.music.ttpod.com/pic/down?artist=%s";
    static String singerUrlTemplate = "http://api.dongting.com/song/singer/%s?detail=false";
    static String albumUrlTemplate = "http://api.dongting.com/song/album/%s";

    public String findPicUrl(AlbumInfo album) {
        String ret = fetchAlbumPicUrl(album);
        // The literal text "null" from the server counts as no result.
        if (isNullResponse(ret)) {
            return fetchSingerPicUrl(album);
        }
        return ret;
    }

    private static String fetchSingerPicUrl(AlbumInfo album) {
        // There is no empty-response check here; a null or bad response fails parsing and gives
        // null. The singer name must equal the artist exactly.
        String response = HttpHelper.fetchString(String.format(singerUrlTemplate, new Object[]{Long.valueOf(album.Singer_ID)}));
        String result = null;
        try {
            JSONObject json = new JSONObject(response);
            if (json.has("data")) {
                JSONObject data = json.getJSONObject("data");
                if (data.has("name") && data.getString("name").equals(album.artist)) {
                    result = data.getString("picUrl");
                }
            }
        } catch (Exception e) {
        }
        return result;
    }

    private static String fetchAlbumPicUrl(AlbumInfo album) {
        String data;
        String response = HttpHelper.fetchString(String.format(albumUrlTemplate, new Object[]{Long.valueOf(album.album_id)}));
        if (TextUtils.isEmpty(response)) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(response);
            if (!json.has("data") || !json.getJSONObject("data").has("albumId") || json.getJSONObject("data").getLong("albumId") != album.album_id) {
                return null;
            }
            data = json.getJSONObject("data").getString("picUrl");
            return data;
        } catch (Exception e) {
            data = null;
        }
        return data;
    }

    private boolean isNullResponse(String imgUrl) {
        if (imgUrl == null) {
            return true;
        }
        return imgUrl.equals("null");
    }
}
