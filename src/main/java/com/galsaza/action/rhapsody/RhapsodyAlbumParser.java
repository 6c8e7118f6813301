/*
 * Builds a RhapsodyAlbumInfo from a speaker's DIDL-Lite metadata. AlbumInfoMapper does the common
 * mapping, then the source is marked and the first song:id found, if any, replaces the track id.
 */
package com.galsaza.action.rhapsody;

import com.galsaza.model.AlbumInfo;
import com.galsaza.model.rhapsody.RhapsodyAlbumInfo;

import org.teleal.cling.support.playqueue.callback.source.AlbumInfoMapper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Track the speaker plays from Napster, read from its DIDL-Lite metadata (song:id is the Napster id). */
public class RhapsodyAlbumParser {

    private static final Pattern SONG_ID = Pattern.compile("<song:id>([^<]*)</song:id>");

    public static AlbumInfo parseAlbumInfo(String metadata) {
        AlbumInfo base = AlbumInfoMapper.mapAlbumInfo(metadata);
        if (base == null) {
            return null;
        }
        RhapsodyAlbumInfo info = new RhapsodyAlbumInfo();
        info.parse(base);
        info.sourceType = "Rhapsody";
        Matcher m = SONG_ID.matcher(metadata == null ? "" : metadata);
        // A blank or whitespace-only id keeps the id that parse(base) set; "<song:id> 42
        // </song:id>" gives "42".
        if (m.find() && m.group(1).trim().length() > 0) {
            info.TrackId = m.group(1).trim();
        }
        return info;
    }
}
