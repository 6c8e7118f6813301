/*
 * Builds the JSON payload for a speaker's play queue from a music list. toMediaData wraps one
 * PlayList XML from toQueueXml, plus a 1-based start index, in an LPPlayMediaData and serializes
 * it with Gson. The XML carries list info (title, source, picture URL, user name, track count) and
 * one numbered Track element per track. Each Track element holds the URL, id, source and a
 * DIDL-Lite metadata block. Every text value passes through escape so it cannot break the markup.
 */
package com.zentalia.lpmdpkit;

import com.zentalia.lpmdpkit.bean.LPAccount;
import com.zentalia.lpmdpkit.bean.LPPlayHeader;
import com.zentalia.lpmdpkit.bean.LPPlayItem;
import com.zentalia.lpmdpkit.bean.LPPlayMediaData;
import com.zentalia.lpmdpkit.bean.LPPlayMusicList;
import com.zentalia.lpmdpkit.utils.JsonUtils;

import java.util.List;

/**
 * Turns a music list into what the speaker's play queue takes: a PlayList XML with the tracks
 * (as LPPlayMediaData JSON).
 */
public class MusicListParser {

    private static MusicListParser instance = null;

    /**
     * Lazily created, synchronized singleton; the parser keeps no state, so one instance serves
     * all callers.
     */
    public static synchronized MusicListParser getInstance() {
        if (instance == null) {
            instance = new MusicListParser();
        }
        return instance;
    }

    /** LPPlayMediaData JSON: the queue XML and the list's index as the 1-based play index. */
    public String toMediaData(LPPlayMusicList musicList) {
        LPPlayMediaData data = new LPPlayMediaData();
        // With no list or no header the result is an empty payload: no XML and the default play
        // index 1.
        if (musicList == null || musicList.getHeader() == null) {
            return JsonUtils.toJson(data);
        }
        data.getPlayData().add(toQueueXml(musicList));
        // Converts the 0-based list index to the speaker's 1-based one; index 2 becomes play index
        // 3, the third track.
        data.setPlayIndex(musicList.getIndex() + 1);
        return JsonUtils.toJson(data);
    }

    private static String escape(String text) {
        if (text == null) {
            return "";
        }
        // & is replaced first so the ampersands of the later entities are not escaped again; null
        // becomes an empty string.
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }

    private static String metadata(LPPlayItem item) {
        String didl = "<DIDL-Lite xmlns:dc=\"http://purl.org/dc/elements/1.1/\""
                + " xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\""
                + " xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\">"
                + "<item id=\"" + escape(item.getTrackId()) + "\">"
                + "<dc:title>" + escape(item.getTrackName()) + "</dc:title>"
                + "<upnp:artist>" + escape(item.getTrackArtist()) + "</upnp:artist>"
                + "<upnp:album>" + escape(item.getAlbumName()) + "</upnp:album>"
                + "<upnp:albumArtURI>" + escape(item.getTrackImage()) + "</upnp:albumArtURI>"
                + "<upnp:class>object.item.audioItem.musicTrack</upnp:class>"
                + "</item></DIDL-Lite>";
        // The whole DIDL block is escaped again, so it sits as text inside the Metadata element; a
        // title A&B becomes A&amp;B inside, then A&amp;amp;B in the queue XML.
        return escape(didl);
    }

    private String toQueueXml(LPPlayMusicList musicList) {
        // header is non-null here because toMediaData returns early otherwise.
        LPPlayHeader header = musicList.getHeader();
        LPAccount account = musicList.getAccount();
        List<LPPlayItem> tracks = musicList.getList();
        // A null track list counts as zero tracks, giving TrackNumber 0 and no Tracks element.
        int count = tracks == null ? 0 : tracks.size();
        // Without an account, both SourceName and Login_username are empty.
        String source = account == null ? "" : account.getSource();
        StringBuilder xml = new StringBuilder();
        xml.append("<?xml version=\"1.0\" ?><PlayList>");
        xml.append("<ListName>").append(escape(header.getHeadTitle())).append("</ListName>");
        xml.append("<ListInfo>");
        xml.append("<Radio>0</Radio>");
        xml.append("<SourceName>").append(escape(source)).append("</SourceName>");
        xml.append("<SearchUrl>").append(escape(header.getSearchUrl())).append("</SearchUrl>");
        xml.append("<PicUrl>").append(escape(header.getImageUrl())).append("</PicUrl>");
        xml.append("<Login_username>").append(escape(account == null ? "" : account.getUserName())).append("</Login_username>");
        xml.append("<TrackNumber>").append(count).append("</TrackNumber>");
        xml.append("<UpdateTime>0</UpdateTime>");
        // Same 1-based index as the payload's play index.
        xml.append("<LastPlayIndex>").append(musicList.getIndex() + 1).append("</LastPlayIndex>");
        xml.append("</ListInfo>");
        if (count > 0) {
            xml.append("<Tracks>");
            for (int i = 0; i < count; i++) {
                LPPlayItem item = tracks.get(i);
                // Elements are numbered from 1: Track1, Track2, and so on.
                String tag = "Track" + (i + 1);
                xml.append("<").append(tag).append(">");
                xml.append("<URL>").append(escape(item.getTrackUrl())).append("</URL>");
                xml.append("<Metadata>").append(metadata(item)).append("</Metadata>");
                xml.append("<Id>").append(escape(item.getTrackId())).append("</Id>");
                xml.append("<Source>").append(escape(source)).append("</Source>");
                xml.append("</").append(tag).append(">");
            }
            xml.append("</Tracks>");
        }
        xml.append("</PlayList>");
        return xml.toString();
    }
}
