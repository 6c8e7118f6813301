/*
 * Converts a DeezerEntry into an AlbumInfo subclass that keeps the entry, sets sourceType to
 * Deezer and fills title, artist, album, duration and art. Numeric ids for song, singer and album
 * come from getId, which parses the third comma-separated part of an id string.
 */
package com.galsaza.model.deezer;

import com.galsaza.model.AlbumInfo;
import com.galsaza.utils.StringUtils;

public class DeezerAlbumInfo  extends AlbumInfo {

    public static final String PlayUrl = "ixbenix_search://";
    public DeezerEntry deezerEntry;

    public int quality = -1;

    public int skiplimit = -1;

    /**
     * Returns null for a null entry; a missing artist or album gives an empty name and id 0,
     * duration is multiplied by 1000 so 215 becomes 215000, and playUri is PlayUrl followed by the
     * parsed song id.
     */
    public static DeezerAlbumInfo convert(DeezerEntry entry) {

        if (entry == null)
        {
            return null;
        }

        DeezerAlbumInfo alb = new DeezerAlbumInfo();
        alb.deezerEntry = entry;
        alb.sourceType = "Deezer";
        alb.title = entry.title;

        alb.artist = entry.artist == null ? "" : entry.artist.name;
        alb.album = entry.album == null ? "" : entry.album.name;
        alb.playUri = PlayUrl + getId(entry.id);
        alb.song_id = getId(entry.id);
        alb.duration = entry.duration * 1000;
        alb.Singer_ID = entry.artist == null ? 0 : getId(entry.artist.id);
        alb.album_id = entry.album == null ? 0 : getId(entry.album.id);
        alb.albumArtURI = DeezerEntry.resolveArtUri(entry.artUrl);
        alb.albumArtURI = DeezerEntry.resolveArtUri(entry.artUrl);
        alb.title = entry.title;
        alb.artist = entry.artist == null ? "" : entry.artist.name;

        return alb;
    }

    /**
     * Takes the third comma-separated field, strips double quotes and ] characters, and parses it
     * as a long; for example a,b,"123"] gives 123. Empty input, fewer than three fields, the text
     * null or an unparsable value all give 0.
     */
    private static long getId(String fullDeezerId)
    {
        if (StringUtils.isEmpty(fullDeezerId))
        {
            return 0;
        }

        String[] sArray = fullDeezerId.split(",");

        if (sArray == null)
        {
            return 0;
        }

        if (sArray.length < 3)
        {
            return 0;
        }

        String id = sArray[2];

        id = id.replaceAll("\"", "");
        id = id.replaceAll("\\]", "");
        id = id.replaceAll("\\[]", "");

        if (id.equals("null"))
        {
            return 0;
        }

        long val = 0;

        try
        {
            val = Long.parseLong(id);
        }
        catch (NumberFormatException e)
        {
            e.printStackTrace();
        }

        return val;

    }



}
