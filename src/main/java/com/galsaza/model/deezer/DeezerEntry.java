package com.galsaza.model.deezer;

import android.net.Uri;

import com.galsaza.action.deezer.DeezerConfig;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.annotations.JsonAdapter;

import java.lang.reflect.Type;
import java.util.List;

/**
 * One entry of the Deezer browse service (hypermedia JSON): a menu row, list, track, album,
 * artist, playlist or action. Lists sit in one of the sections below; url/link point at the
 * entry's own document. id is kept as its JSON text, e.g. ["deezer","track","123"].
 */
public class DeezerEntry {
    @JsonAdapter(RawJson.class)
    public String id = "";
    public String title = "";
    public String name = "";
    public String label = "";
    public String key = "";
    public String type = "";
    public String url = "";
    public String link = "";
    public String action = "";
    public String message = "";
    public String picture;
    public String artUrl;
    public String playUrl;
    public Object stream;
    public int duration;
    public Ref artist;
    public Ref album;
    public String sectionLink;
    public String albumLink;
    public List<DeezerEntry> actions;
    public List<DeezerEntry> subEntries;
    public List<DeezerPlaylistChoice> playlistChoices;
    public Section content;
    public Section page;
    public Section data;
    public Section children;
    public Section group;

    /** Artist or album of a track. */
    public static class Ref {
        @JsonAdapter(RawJson.class)
        public String id = "";
        public String name = "";
    }

    /** A list of entries with its paging. */
    public static class Section {
        public List<DeezerEntry> items;
        public List<DeezerEntry> entries;
        public List<DeezerEntry> list;
        public List<DeezerEntry> children;
        public Link next;
        public Paging paging;
    }

    public static class Link {
        public String href;
    }

    public static class Paging {
        public int limit;
        public String next;
    }

    /** Keeps any JSON value as text: strings as they are, arrays and objects as JSON. */
    public static class RawJson implements JsonDeserializer<String> {
        @Override
        public String deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            if (json == null || json.isJsonNull()) {
                return "";
            }
            return json.isJsonPrimitive() ? json.getAsString() : json.toString();
        }
    }

    /**
     * Absolute address of an image: http(s) addresses stay, "//host/x" gets https, a path is
     * taken on the host of the entries. Empty for none.
     */
    public static String resolveArtUri(String uri) {
        if (uri == null || uri.length() == 0) {
            return "";
        }
        if (uri.startsWith("//")) {
            return "https:" + uri;
        }
        return resolveUrl(uri);
    }

    /** Absolute form of an address: a path is taken on the host of the speaker's list url. */
    public static String resolveUrl(String url) {
        if (url == null || url.contains("://")) {
            return url;
        }
        Uri base = Uri.parse(DeezerConfig.listUrl == null ? "" : DeezerConfig.listUrl);
        if (base.getScheme() == null || base.getAuthority() == null) {
            return url;
        }
        return base.getScheme() + "://" + base.getAuthority() + (url.startsWith("/") ? "" : "/") + url;
    }

    public static String getImageUrl(String picture) {
        return resolveArtUri(picture);
    }

    /** Image of the entry with this id, e.g. ["deezer","track","1"] gives <host>/image/deezer/track/1. */
    public static String buildFlowUrl(String id) {
        if (id == null || id.length() == 0) {
            return "";
        }
        String path = id.replaceAll("[\\[\\]\" ]", "").replace(',', '/');
        return resolveArtUri("/image/" + path);
    }
}
